/*
 * Submits scores through the same renderer calls the engine makes, then checks the leaderboard
 * strings, the player's position and the final status. Those strings and positions come back from
 * a ScoresServer, and the final status is checked when that server faults or has stopped. setUp
 * resets the process, starts the server before launching the game and initialises ADC, and the
 * server is stopped after each test. ADC.name and ADC.uid carry the player identity between
 * submissions, so clearing or restoring uid decides whether a submission is a new player or the
 * same one again. The last test checks which names RMWrapper resolves to the bundled adc resource.
 */
package com.vellafen.galagase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vellafen.host.ScoresServer;

import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Online scores through mainRenderer as the engine drives them, against the scores server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScoresTest {
    private ScoresServer server;
    private main game;
    private mainRenderer renderer;

    @Before
    public void start() throws Exception {
        FreshProcess.reset();
        // The server is started before the launch so that the game can reach it from its first
        // request.
        server = new ScoresServer();
        game = (main) GameDriver.launch().get();
        renderer = game.m_view.m_renderer;
        ADC.init();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** One submission as the engine makes it; the status it ends with. */
    private int submit(String name, int score) throws InterruptedException {
        // startFacebook returns 1 when it starts the process, and getFacebookStatus stays at 1
        // while the process runs; the tests expect 2 for done and 3 for an error. The loop waits
        // at most 200 rounds of 25 ms, about 5 s.
        ADC.name = name;
        renderer.setUserScore(score, 1, 2, 3, 4, 5);
        renderer.setReceiveMode(0, 0, false);
        renderer.setProcessType(0);
        assertEquals(1, renderer.startFacebook());
        for (int i = 0; i < 200 && renderer.getFacebookStatus() == 1; i++)
            Thread.sleep(25);
        return renderer.getFacebookStatus();
    }

    @Test
    public void playersSubmitScoresAndReceiveTheLeaderboard() throws Exception {
        assertEquals("done", 2, submit("alice", 500));
        // Both strings end every entry with a semicolon and list players by score, highest first.
        assertEquals("alice;", renderer.getUsernames());
        assertEquals("500;", renderer.getUserScores());
        // getUserpos is zero-based; here alice is the only entry.
        assertEquals(0, renderer.getUserpos());
        String alice = ADC.uid;

        // With no uid, the next submission registers a separate player rather than updating alice.
        ADC.uid = null; // another player
        assertEquals(2, submit("bob", 900));
        assertEquals("bob;alice;", renderer.getUsernames());
        assertEquals("900;500;", renderer.getUserScores());
        assertEquals(0, renderer.getUserpos());

        ADC.uid = alice;
        assertEquals(2, submit("alice", 300)); // a lower score keeps the best
        assertEquals("900;500;", renderer.getUserScores());
        // alice's best stays at 500 while bob's 900 leads, so her zero-based position is 1.
        assertEquals("alice moved down", 1, renderer.getUserpos());

        // With the nick-change flag set, alice's entry is renamed to alicia, and the scores keep
        // their order.
        renderer.setNickChange(1);
        assertEquals(2, submit("alicia", 300));
        assertEquals("bob;alicia;", renderer.getUsernames());
    }

    @Test
    public void aServerFaultOrAStoppedServerEndsTheProcessInError() throws Exception {
        // Naming send_results lets login succeed, so the error status comes from the submission
        // step.
        server.failing = "send_results"; // logged in, then the submission fails
        assertEquals(3, submit("alice", 500));
        server.failing = null;
        server.stop();
        assertEquals(3, submit("alice", 500));
        // A new server is started so that the @After stop has a running server to stop.
        server = new ScoresServer();
    }

    @Test
    public void adcDataOpensTheRawResource() throws Exception {
        byte[] expected;
        try (InputStream raw = game.getResources().openRawResource(com.vellafen.galagasefree.R.raw.rm_adc)) {
            expected = raw.readAllBytes();
        }
        // A name with or without a leading slash must give the same bytes as the raw resource.
        for (String name : new String[] { "adc", "/adc" })
            try (InputStream in = RMWrapper.getInputStream(name)) {
                assertArrayEquals(expected, in.readAllBytes());
            }
        // An unknown name gives null instead of throwing.
        assertNull(RMWrapper.getInputStream("scores"));
    }
}
