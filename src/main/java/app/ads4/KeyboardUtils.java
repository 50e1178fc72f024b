package app.ads4;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.gartabex.android.view.CharacterDrawable;
import com.gartabex.billing.Product;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Persona;
import com.lorlavel.textplus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * View helpers used across the screens: the soft keyboard, visibility, fonts, sizes, and the
 * letter avatars (initials on a colour taken from the id) shown where no picture is loaded.
 */
public final class KeyboardUtils {

    private static final PublishSubject<Boolean> keyboardChanges = PublishSubject.create();

    /** Each time a screen shows (true) or hides (false) the keyboard through this class. */
    public static final Observable<Boolean> keyboardVisibility = keyboardChanges;

    private static final int[] AVATAR_COLORS = {
            0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFFFB8C00, 0xFF8E24AA, 0xFF00ACC1, 0xFF6D4C41, 0xFF3949AB
    };

    private static final Map<String, Typeface> typefaces = new HashMap<>();

    private KeyboardUtils() {
    }

    // --- keyboard ---

    public static void setKeyboardVisible(Context context, View view, boolean visible) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null) {
            return;
        }
        if (visible) {
            view.requestFocus();
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        keyboardChanges.onNext(visible);
    }

    // --- views ---

    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /** The screen's diagonal in inches. */
    public static double getScreenInches(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        double width = metrics.widthPixels / (double) metrics.xdpi;
        double height = metrics.heightPixels / (double) metrics.ydpi;
        return Math.sqrt(width * width + height * height);
    }

    public static int dpToPx(float dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int getAvatarSize(Context context) {
        return dpToPx(48f, context);
    }

    public static int getThumbnailSize(Context context) {
        return dpToPx(120f, context);
    }

    // --- fonts ---

    /** The font from the app's assets, or the default one when the app does not ship it. */
    public static Typeface getTypeface(Context context, String fontName) {
        synchronized (typefaces) {
            Typeface typeface = typefaces.get(fontName);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
                } catch (RuntimeException e) {
                    typeface = Typeface.DEFAULT;
                }
                typefaces.put(fontName, typeface);
            }
            return typeface;
        }
    }

    public static void setFont(TextView view, Context context, String fontName) {
        if (view != null) {
            view.setTypeface(getTypeface(context, fontName));
        }
    }

    /** Applies the font named by the view's customFont attribute, if it has one. */
    public static void applyCustomAttributes(TextView view, Context context, AttributeSet attrs, int[] styleable) {
        TypedArray values = context.obtainStyledAttributes(attrs, styleable);
        try {
            String fontName = values.getString(R.styleable.CustomFont_customFont);
            if (!TextUtils.isEmpty(fontName)) {
                setFont(view, context, fontName);
            }
        } finally {
            values.recycle();
        }
    }

    // --- letter avatars ---

    /** The avatar colour of an id (conversation, address, name): the same id always gets the same colour. */
    public static int getColorForId(Context context, String id) {
        int hash = id == null ? 0 : id.hashCode();
        return AVATAR_COLORS[Math.abs(hash % AVATAR_COLORS.length)];
    }

    /** The initials of a name or address, at most two letters; "#" for a number or nothing. */
    public static String getInitials(String text) {
        if (text == null || text.trim().isEmpty()) {
            return "#";
        }
        String trimmed = text.trim();
        char first = trimmed.charAt(0);
        if (!Character.isLetter(first)) {
            return "#";
        }
        StringBuilder initials = new StringBuilder().append(first);
        String[] words = trimmed.split("\\s+");
        if (words.length > 1 && !words[words.length - 1].isEmpty() && Character.isLetter(words[words.length - 1].charAt(0))) {
            initials.append(words[words.length - 1].charAt(0));
        }
        return initials.toString().toUpperCase(Locale.getDefault());
    }

    public static CharacterDrawable createCharacterDrawable(String text, Context context, boolean circle) {
        return new CharacterDrawable(context, getInitials(text), getColorForId(context, text), circle);
    }

    /** The letter avatar of a person: a contact by its name, an app user by its display name. */
    public static CharacterDrawable createAvatarDrawable(Persona persona, Context context, boolean circle) {
        String name = persona == null ? null : persona.getDisplayString();
        return createCharacterDrawable(name, context, circle);
    }

    // --- avatar pictures and numbers ---

    /** The pictures of a person, best first: a contact's address-book photos, then the app user's avatar. */
    public static List<String> getAvatarUrls(Persona persona) {
        List<String> urls = new ArrayList<>();
        if (persona instanceof Contact && ((Contact) persona).getLocalAvatars() != null) {
            for (String local : ((Contact) persona).getLocalAvatars()) {
                if (!TextUtils.isEmpty(local)) {
                    urls.add(local);
                }
            }
        }
        if (persona != null && !TextUtils.isEmpty(persona.getAvatarUrl())) {
            urls.add(persona.getAvatarUrl());
        }
        return urls;
    }

    /** The phone numbers of a contact from the address book. */
    public static List<String> getLocalPhoneNumbers(Contact contact) {
        ArrayList<String> numbers = new ArrayList<>();
        if (contact != null && contact.getContactMethods() != null) {
            for (ContactMethod contactMethod : contact.getContactMethods()) {
                ContactMethod.ContactMethodType type = contactMethod.getContactMethodType();
                if (type == ContactMethod.ContactMethodType.PSTN_MOBILE || type == ContactMethod.ContactMethodType.PSTN_HOME
                        || type == ContactMethod.ContactMethodType.PSTN_WORK || type == ContactMethod.ContactMethodType.PSTN_OTHER) {
                    numbers.add(contactMethod.getAddress());
                }
            }
        }
        return numbers;
    }

    /** A product's price as the store shows it. */
    public static String getPriceText(Context context, Product product) {
        return product.getDisplayPrice();
    }
}
