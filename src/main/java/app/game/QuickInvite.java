package app.game;

/**
 * Payload of the game-list row that offers a new game when the list has no games and no
 * invitations.
 */
public class QuickInvite extends ServerEntity {
}
