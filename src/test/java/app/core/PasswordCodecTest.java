/*
 * Runs PasswordCodec against the real PrefsStore. A saved password sits encoded under pwdenc with
 * pwd empty, and a plain pwd with an empty pwdenc is moved to pwdenc on load.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PasswordCodecTest {

    @Test
    public void savedPasswordIsStoredEncodedAndLoadsBack() {
        Context ctx = RuntimeEnvironment.getApplication();
        PrefsStore ps = PrefsStore.getInstance();
        // The app reads its settings before it writes any (a first write only creates the file).
        ps.getString(ctx, "username", "");
        PasswordCodec.savePassword(ps, ctx, "s3cret pass");
        assertEquals("", ps.getString(ctx, "pwd", ""));
        assertNotEquals("s3cret pass", ps.getString(ctx, "pwdenc", ""));
        // loadPassword decoding pwdenc back to the plain text shows that the encoding round-trips.
        assertEquals("s3cret pass", PasswordCodec.loadPassword(ps, ctx));
    }

    @Test
    public void plainPasswordOfAnOldVersionMovesToTheEncodedKey() {
        Context ctx = RuntimeEnvironment.getApplication();
        PrefsStore ps = PrefsStore.getInstance();
        ps.getString(ctx, "username", "");
        // With pwdenc empty, loadPassword takes the plain pwd; the checks below then show that pwd
        // was cleared and that pwdenc decodes to the same text.
        ps.setString(ctx, "pwdenc", "");
        ps.setString(ctx, "pwd", "old-plain");
        assertEquals("old-plain", PasswordCodec.loadPassword(ps, ctx));
        assertEquals("", ps.getString(ctx, "pwd", ""));
        assertEquals("old-plain", PasswordCodec.decodeSecret(ps.getString(ctx, "pwdenc", "")));
    }
}
