package app.contacts;

import com.gartabex.data.ContactMethod;

import java.util.Comparator;

/**
 * Comparator used for sorting the contact methods
 */
public final class ContactMethodComparator implements Comparator
{
	/**
	 * Orders by display string, compared in lower case. A null method or null display string
	 * counts as "", so it sorts first. Arguments that are not ContactMethod throw
	 * ClassCastException.
	 */
	@Override
	public int compare(final Object o1, final Object o2)
	{
		final ContactMethod contactMethod1 = (ContactMethod) o1;
		final ContactMethod contactMethod2 = (ContactMethod) o2;

      final String method1Title = contactMethod1 != null && contactMethod1.getDisplayString() != null ? contactMethod1.getDisplayString() : "";
      final String method2Title = contactMethod2 != null && contactMethod2.getDisplayString() != null ? contactMethod2.getDisplayString(): "";

      final String lowerStr1 = method1Title.toLowerCase();
		final String lowerStr2 = method2Title.toLowerCase();
		return lowerStr1.compareTo(lowerStr2);
	}
}
