package com.quanorix.emsw.antitheft.commands;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How an SMS text becomes a command: keyword, command word, password. */
@RunWith(RobolectricTestRunner.class)
public class SmsCommandParseTest {
    private static final String FRIEND = "+421900111222";
    private Application app;

    @Before
    public void setUp() throws Exception {
        AntitheftTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        AntitheftTestSupport.setPassword(app, "secret");
    }

    private Command parse(String body, String from, StringBuilder text) {
        return SmsCommandHandler.parse(body, from, "", text, app);
    }

    @Test
    public void commandNeedsKeywordKnownWordAndRightPassword() {
        assertEquals(Command.Lock, parse("#RC# LP secret", FRIEND, null));
        assertEquals(Command.Wipe, parse("#rc# ds secret", FRIEND, null));
        assertEquals(Command.Location, parse(" #RC# PL secret ", FRIEND, null));
        assertEquals(Command.Unknown, parse("#RC# LP wrong", FRIEND, null));
        assertEquals(Command.Unknown, parse("#RC# XX secret", FRIEND, null));
        assertEquals(Command.Unknown, parse("#RC# LP", FRIEND, null));
        assertEquals(Command.Unknown, parse("hello LP secret", FRIEND, null));
    }

    @Test
    public void wordsAfterThePasswordAreTheUserText() {
        StringBuilder text = new StringBuilder();
        assertEquals(Command.Lock, parse("#RC# LP secret call me", FRIEND, text));
        assertEquals("call me ", text.toString());
    }

    @Test
    public void remoteResetIsTakenOnlyFromATrustedFriend() {
        RecipientStore2.getInstance(app).getItems().add(RecipientFactory.createRecipient("Anna", FRIEND));
        assertEquals(Command.ResetPwd, parse("#RC# remote reset", FRIEND, null));
        assertEquals(Command.Unknown, parse("#RC# remote reset", "+421900999999", null));
    }
}
