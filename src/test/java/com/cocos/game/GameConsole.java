package com.cocos.game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The start: AppActivity under Robolectric, with this console playing the game script and the
 * player. Each stdin line is a JSON command for NativeBridge.callFunc (its answer is printed as
 * "< answer"), or one of: click <view-id> [n], type <view-id> <text>, back, wait <seconds>,
 * shot <file.png>, and jserror <text> (the engine reporting a script error; "\n" splits lines). What the SDK sends to the game script is printed as "JS> ...", toasts as
 * "TOAST> ...". Run by `mvn exec:java@start` (see README); not picked up as a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameConsole {
    @Test
    public void run() throws Exception {
        Player player = Player.start();
        player.settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] word = line.split(" ", 3);
            try {
                if (line.startsWith("{")) {
                    System.out.println("< " + player.call(line));
                } else if (word[0].equals("click")) {
                    player.click(word[1], word.length > 2 ? Integer.parseInt(word[2]) : 0);
                } else if (word[0].equals("type")) {
                    player.type(word[1], word.length > 2 ? word[2] : "");
                } else if (word[0].equals("back")) {
                    player.back();
                } else if (word[0].equals("wait")) {
                    player.waitSeconds(Double.parseDouble(word[1]));
                } else if (word[0].equals("jserror")) {
                    com.manager.log.ReportManager.onErrorFromJs(line.substring("jserror ".length()).replace("\\n", "\n"));
                    player.settle();
                } else if (word[0].equals("shot")) {
                    player.shot(word[1]);
                    System.out.println("saved " + word[1]);
                } else {
                    System.out.println("? commands: JSON, click, type, back, wait, shot, jserror");
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            for (String toast : player.newToasts()) {
                System.out.println("TOAST> " + toast);
            }
        }
    }
}
