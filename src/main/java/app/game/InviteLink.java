package app.game;

/**
 * Payload of the game-list row that invites someone to play when there is no game in progress.
 */
public class InviteLink extends ServerEntity {
}
