package app.json;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The Gson type of a JSON list of strings, such as a conversation's member addresses.
 */
public final class StringListType extends TypeToken<ArrayList<String>> {
    public final Type type = getType();
}
