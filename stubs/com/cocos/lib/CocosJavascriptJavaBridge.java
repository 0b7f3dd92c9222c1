// Stand-in for the Cocos engine's com.cocos.lib.CocosJavascriptJavaBridge, not the real library.
// There is no script engine: every string the SDK sends to the game script is kept in `evaluated`
// (in order) and printed as "JS> " + string.
package com.cocos.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CocosJavascriptJavaBridge {
    public static final List<String> evaluated = new CopyOnWriteArrayList<>();

    public static int evalString(String value) {
        evaluated.add(value);
        System.out.println("JS> " + value);
        return 0;
    }
}
