/*
 * String checks for the manager field editors: length limits, character-class patterns, a digit
 * count for phone numbers, and schema validation of an XML file. Each instance method returns a
 * boolean, and most log their result at FINEST. The class has no instance fields, so results
 * depend only on the argument.
 */
package com.quarero.ui.mgr.util;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

public class ValidationUtil {

    public boolean validateAllChar(String stringToBeValidated) {
        boolean isValid = false;
        // Spaces are removed first, so "New York" passes, while "abc1", an empty string and an
        // all-space string fail, because + needs at least one letter.
        stringToBeValidated = stringToBeValidated.replaceAll(" ", "");
        if (Pattern.matches("[a-zA-Z]+", stringToBeValidated)) {
            isValid = true;
        }
        log.log(Level.FINEST, "validateAllChar - is String Charecter Valid: " + isValid + "");
        return isValid;
    }

    public boolean validateLength(String stringToBeValidated) {
        boolean isValid = false;
        // Up to 20 characters is valid: a 20-character string passes, a 21-character one fails.
        if (stringToBeValidated.length() > 20) {
            isValid = false;
        } else {
            isValid = true;
        }
        log.log(Level.FINEST, "validateLength - is String Length Valid: " + isValid + "");
        return isValid;
    }

    public boolean validateAddress(String stringToBeValidated) {
        boolean isValid = false;
        // ^ and $ anchor the pattern, so find() tests the whole string: every character must be a
        // digit, letter, whitespace, comma, apostrophe, slash or closing parenthesis. An empty
        // string fails.
        Pattern pattern = Pattern.compile("^[0-9a-zA-Z\\s\\t\\,\\'\\/)]+$");

        Matcher matcher = pattern.matcher(stringToBeValidated);
        if (matcher.find()) {
            isValid = true;
        }
        log.log(Level.FINEST, "validateAddress - is Address Valid: " + isValid + "");
        return isValid;
    }

    public boolean validateNumberLength(String pointValue) {
        boolean isValid = false;
        // Exactly 10 characters of any kind; content is not checked.
        if (pointValue.length() == 10) {
            isValid = true;
        }
        log.log(Level.FINEST, "validateNumberLength - is Numeric point length Valid: " + isValid + "");
        return isValid;
    }

    public boolean validateCustomerNameLength(String pointValue) {
        boolean isValid = false;
        // Inclusive limit: 100 characters passes, 101 fails.
        if (pointValue.length() <= 100) {
            isValid = true;
        }
        log.log(Level.FINEST, "validateInternationalPhoneNumber - is International Phone Number Valid: " + isValid + "");
        return isValid;
    }

    public boolean validateAddressLength(String pointValue) {
        boolean isValid = false;
        // Inclusive limit: 200 characters passes, 201 fails.
        if (pointValue.length() <= 200) {
            isValid = true;
        }
        log.log(Level.FINEST, "validateInternationalPhoneNumber - is International Phone Number Valid: " + isValid + "");
        return isValid;
    }

    public boolean validateZoneLocationLength(String pointValue) {
        boolean isValid = false;
        // Inclusive limit: 50 characters passes, 51 fails.
        if (pointValue.length() <= 50) {
            isValid = true;
        }
        log.log(Level.FINEST, "validateInternationalPhoneNumber - is International Phone Number Valid: " + isValid + "");
        return isValid;
    }

    /*
    This method is used for validating that a value consists of digits only
     */
    public boolean validateAllDigit(String pointValue) {
        boolean isValid = false;
        // An empty string fails because + needs one digit; signs, spaces and separators also fail.
        if (Pattern.matches("[0-9]+", pointValue)) {
            isValid = true;
        }
        log.log(Level.FINEST, "validateAllDigit - are All Digit Valid: " + isValid + "");
        return isValid;
    }
    
    /*
    This method is used for validating International Phone Number:
    a null or empty value is accepted, otherwise it must contain 10 to 18 digits
     */
    public boolean validateInternationalPhoneNumber(String pointValue) {
        if (pointValue == null || (pointValue.length() == 0)) {
            return true;
        }
        // Only ASCII digits are counted and no other character is checked, so "+1 (555) 123-4567"
        // has 11 digits and passes.
        int digits = 0;
        char[] chars = pointValue.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if ((chars[i] >= '0') && (chars[i] <= '9')) {
                digits++;
            }
        }
        // Inclusive range: 9 digits fails, 10 and 18 pass, 19 fails.
        return digits >= 10 && digits <= 18;
    }
    
    /**
     * Validates XML file
     */
    public static boolean validateXML(String xmlFileName, String xsdFileName) throws SAXException, IOException {
        // Returns true when the file matches the schema; a mismatch or an unreadable file surfaces
        // as a thrown SAXException or IOException, not as false.
        Source xmlFile = new StreamSource(new File(xmlFileName));
        SchemaFactory schemaFactory = SchemaFactory
                .newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        Schema schema = schemaFactory.newSchema(new File(xsdFileName));
        Validator validator = schema.newValidator();
        // Do not resolve external DTDs/entities referenced by the validated document
        validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        validator.validate(xmlFile);

        return true;
    }
    
    public boolean validateAllCharForZone(String stringToBeValidated) {
        boolean isValid = false;
        // Like validateAllChar, but after spaces are removed, digits and underscores are also
        // allowed: "Zone_1 A" passes and "Zone-1" fails.
        stringToBeValidated = stringToBeValidated.replaceAll(" ", "");
        if (Pattern.matches("[a-zA-Z0-9_]+", stringToBeValidated)) {
            isValid = true;
        }
        log.log(Level.FINEST, "validateAllCharForZone - is Zone Valid: " + isValid + "");
        return isValid;
    }

    protected static final Logger log = Logger.getLogger("electronicSignature:ValidationUtil");
}
