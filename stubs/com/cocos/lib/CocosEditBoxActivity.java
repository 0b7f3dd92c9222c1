// Stand-in for the Cocos engine's com.cocos.lib.CocosEditBoxActivity (game's edit box), not the real
// library. Only the input-type field the SDK writes.
package com.cocos.lib;

public class CocosEditBoxActivity {
    public static int game_input_type;
}
