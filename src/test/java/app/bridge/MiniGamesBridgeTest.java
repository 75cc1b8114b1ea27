package app.bridge;

import static org.junit.Assert.assertEquals;

import in.mellavo.crossword.go.DartSide;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiniGamesBridgeTest {

    @Test
    public void revealedObjectIsPassedBackToDart() throws Exception {
        DartSide dart = DartSide.start().ready();

        assertEquals(true, dart.call("LetterHunt", "a", "objectRevealed", "objectIndex", 4, "objectsRevealedInSceneCount", 2, "other", "x"));

        JSONObject sent = dart.lastWith("objectIndex");
        assertEquals(4, sent.getInt("objectIndex"));
        assertEquals(2, sent.getInt("objectsRevealedInSceneCount"));
        assertEquals(2, sent.length());
        assertEquals(true, dart.call("WordSearch", "a", "closeGame", "score", 10));
    }
}
