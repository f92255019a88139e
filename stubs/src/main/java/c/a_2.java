// Stand-in for an obfuscated outside library's class c.a_2 (its signature-digest cache, not available here): only the member this project uses.
package c;

import java.util.HashMap;

public class a_2 {

    @SuppressWarnings("rawtypes")
    public static HashMap a = new HashMap();
}
