/*
 * Holds the script key parts that KeyStore hands to the engine. The project holds no key part,
 * so every part asked for is empty.
 */
package security;

public class KeyStoreHolder {
    private static KeyStoreHolder instance;

    public static KeyStoreHolder getInstance() {
        if (instance == null) {
            instance = new KeyStoreHolder();
        }
        return instance;
    }

    public String getKeyPart(String name) {
        return "";
    }
}
