/*
 * Normalizes phone-number text into a digit string with an optional leading country code of 1, and
 * formats it for display. parse is the single gate: it strips punctuation, removes a leading 1 or
 * 001, and then accepts either ten digits or a short code. friendlyFormat, isValid and strip all
 * go through parse. Instances compute their display strings lazily on first request, and they
 * compare and hash on the bare number only, ignoring the country code.
 */
package com.lorlavel.tplib.data;

import com.lorlavel.tplib.BaseApp;
import com.lorlavel.tplib.model.Contacts;
import com.lorlavel.tplib.util.Objects;

//Immutable Canonical Phone Number
public class PhoneNumber
{
    private final String number;
    private final String numberWithCountryCode;
    /**
     * Each of these is filled on first use by its matching getter and reused afterwards; because
     * number is final, a cached string never goes out of date.
     */
    private String       friendlyFormattedNumber;
    private String       friendlyFormattedNumberCensored;
    private String       parenthesisFormattedNumber;

    /**
     * When the input does not parse, it is returned unchanged, so the result may be unformatted
     * text.
     */
    public static String friendlyFormat(String number)
    {
        PhoneNumber phone = parse(number);

        return phone != null ? phone.getFriendlyFormattedNumber() : number;
    }

    public static boolean isValid(String number)
    {
        return parse(number) != null;
    }

    /**
     * Attempts to parse a phone number into a standard form, stripping
     * formatting characters. If a valid number is found than the
     * numberWithCountryCode is returned. If no valid number is found, a null is
     * returned.
     * 
     * @param number
     * 
     * @return numberWithCountryCode
     */
    public static String strip(String number)
    {
        // Partial mode accepts fewer than ten digits as long as Validator.validNumber accepts
        // them.
        PhoneNumber phone = parse(number, true);
        String result = null;

        if(phone != null)
        {
            result = phone.getNumberWithCountryCode();
            
            // An empty digit string is reported as null, the same as a failed parse.
            if(result.length() == 0)
            {
                result = null;
            }
        }

        return result;
    }

    public static PhoneNumber parse(String number)
    {
        return parse(number, false);
    }

    private static PhoneNumber parse(String number, boolean allowPartial)
    {
        PhoneNumber result = null;

        if(number != null)
        {
            number = number.trim();

            String countryCode = "";

            // Removes spaces and the characters ( ) * + , - . / |. The )-. inside the class is a
            // range, which is why * is matched too.
            number = number.replaceAll("[()-./|,+]| ", "");

            // This check runs before the 001 check, since 001 does not start with 1. For example,
            // "+1 (555) 123-4567" becomes "15551234567" and then "5551234567" with country code 1.
            // Any digit string starting with 1 loses that digit, so a ten-digit input beginning
            // with 1 ends up with nine digits.
            if(number.startsWith("1"))
            {
                number = number.substring(1);
                countryCode = "1";
            }
            else if(number.startsWith("001"))
            {
                number = number.substring(3);
                countryCode = "1";
            }

            if(allowPartial)
            {
                if(number.length() > 10)
                {
                    //exit early, not a valid phone number because too long.
                    return result;
                }
            }
            else
            {
                // In strict mode, a number that is not exactly ten digits is kept only if it is a
                // short code, and it skips the validNumber check.
                if(number.length() != 10)
                {
                    //exit early, only a short code is accepted when the length is not 10.
                    if(isShortCode(number))
                    {
                        result = new PhoneNumber(countryCode, number);                        
                    }
                    
                    return result;
                }
            }
            
            //Final valid number check.
            
            if(Validator.validNumber(number))
            {
                result = new PhoneNumber(countryCode, number);
            }
        }

        return result;
    }

    /**
     * Used to determine if the phone number may be a short code: a valid short
     * number of at least 3 digits whose length is not 10.
     * 
     * @param number
     * 
     * @return true if the number matches the short code rules
     */
    public static boolean isShortCode(String number)
    {
        // A short code must pass validShortNumber and be at least 3 digits long. A ten-digit
        // string is never a short code, so it always takes the full-number path.
        return (Validator.validShortNumber(number) && number.length() >= 3 && number.length() != 10 ? true : false);
    }

    private PhoneNumber(String countryCode, String number)
    {
        this.number = number;
        this.numberWithCountryCode = countryCode + number;
    }

    public String getNumber()
    {
        return number;
    }

    @Override
    public String toString()
    {
        return number;
    }

    public String getNumberWithCountryCode()
    {
        return numberWithCountryCode;
    }

    /**
     * contacts is consulted only when isGroup is true, and the number is censored only if contacts
     * does not contain it.
     */
    public String getFriendlyFormattedNumber(Contacts contacts, boolean isGroup)
    {
        return (isGroup && !contacts.containsPhone(this) ? getFriendlyFormattedNumberCensored()
                : getFriendlyFormattedNumber());
    }

    public String getFriendlyFormattedNumber()
    {
        if(friendlyFormattedNumber == null)
        {
            if(isShortCode(number))
            {
                friendlyFormattedNumber = number;
            }
            else
            {                
                // Assumes at least six digits. For "5551234567" the parts are 555, 123 and 4567,
                // giving "555-123-4567".
                final String fmt = "%s-%s-%s";
                final int first = 0;
                final int second = 3;
                final int third = 6;
                
                friendlyFormattedNumber = String.format(fmt, number.substring(first, 3), number.substring(second, 6),
                        number.substring(third));
            }
        }

        return friendlyFormattedNumber;
    }

    public String getFriendlyFormattedNumberCensored()
    {
        if(friendlyFormattedNumberCensored == null)
        {
            if(isShortCode(number))
            {
                friendlyFormattedNumberCensored = number;
            }
            else if(number.length() > 4)
            {
                // Keeps the last four digits, so "5551234567" becomes "xxx-xxx-4567". A non-short
                // number of four or fewer digits is hidden completely as "xxxx".
                friendlyFormattedNumberCensored = "xxx-xxx-" + number.substring(number.length() - 4);
            }
            else
            {
                friendlyFormattedNumberCensored = "xxxx";
            }
        }

        return friendlyFormattedNumberCensored;
    }

    public String getParenthesisFormattedNumber()
    {
        if(parenthesisFormattedNumber == null)
        {
            if(isShortCode(number))
            {
                parenthesisFormattedNumber = number;
            }
            else
            {
                final String fmt = "(%s) %s-%s";
                final int first = 0;
                final int second = 3;
                final int third = 6;
                
                // Uses the same split as the dash format, so "5551234567" gives "(555) 123-4567".
                parenthesisFormattedNumber = String.format(fmt, number.substring(first, 3), number.substring(second, 6), number.substring(third));
            }
        }

        return parenthesisFormattedNumber;
    }
    
    public boolean isShortCode()
    {
        return isShortCode(number);
    }
    
    @Override
    public int hashCode()
    {
        return Objects.hashCode(number);
    }

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
        {
           return true;
        }
        
        // A String argument is parsed first, so this equals "1-555-123-4567" when the bare numbers
        // match. Text that fails to parse compares unequal.
        if(obj instanceof String)
        {
            obj = PhoneNumber.parse((String)obj);
        }
        
        if((obj == null) || (getClass() != obj.getClass()))
        {
            return false;
        }
        
        final PhoneNumber that = (PhoneNumber)obj;
        
        // The country code is ignored: inputs 15551234567 and 5551234567 give equal objects, which
        // is consistent with hashCode using number as well.
        return (Objects.equals(this.number, that.number));
    }
    
    public static String fillAreaCode(String num)
    {
        // Pads only input that is exactly seven characters, has no @ after the first position and
        // does not start with 1. For example, "5551234" with a device line number of "4445550000"
        // becomes "4445551234". If the device number is missing or not ten characters long, the
        // input is returned unchanged.
        if(!Objects.isNullOrEmpty(num) && (num.length() == 7) && (num.indexOf("@") <= 0) && num.startsWith("1") == false)
        {
            String areaCode = null;
            String myPhoneNumber = BaseApp.getBaseApplication().getTelephonyManager().getLine1Number();
            
            if(!Objects.isNullOrEmpty(myPhoneNumber) && (myPhoneNumber.length() == 10))
            {
                areaCode = myPhoneNumber.substring(0, 3);
            }
            
            if(areaCode != null)
            {
                num = areaCode+num;
            }
        }
        
        return num;
    }
}
