/*
 * Fills a model object from a JSON record by reflection: each JSON key is turned into a setter
 * name, the setter is looked up on the runtime class, and the JSON value is converted to that
 * setter's parameter type before the setter is invoked. The typed helpers each read one key and
 * return null when the value is empty or of a type they do not handle, logging the latter case.
 * Related records, single or in arrays, are resolved through DaoManager's shared instance, so
 * updating one object can find or create others. Nested "terms" and "acf" objects are then applied
 * to the same object.
 */
package com.melvonix.onboard.model;

import android.text.Html;
import android.util.Log;

import com.melvonix.util.APTCaseFormat;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OBDModelObject {

    public static final String TAG = "OBDModelObject";

    /**
     * Subclasses supply identity, deletion and modification time; none of the JSON mapping in this
     * class calls them.
     */
    public abstract Long getId();
    public abstract void setId(Long id);
    public abstract void delete();
    public abstract Date getModified();


    /**
     * Compares against Property.name ignoring case and returns the first match, or null when no
     * property has that name.
     */
    private Property propertyForKey(Property[] properties, String key) {

        Property property = null;
        for (Property tempProperty : properties) {
            if (tempProperty.name.equalsIgnoreCase(key)) {
                property = tempProperty;
                break;
            }
        }
        return property;
    }

    /**
     * Searches only the methods declared by the runtime subclass, not inherited ones, comparing
     * names exactly; getDeclaredMethods has no fixed order, so with overloaded setters whichever
     * is found first wins.
     */
    private Method methodForKey(String key) {
        Method[] methods = this.getClass().getDeclaredMethods();

        Method method = null;
        for(Method tempMethod : methods) {
            if (tempMethod.getName().equals(key)) {
                method = tempMethod;
                break;
            }
        }
        return method;
    }

    /**
     * Looks only at fields declared on the runtime subclass; a missing field yields null instead
     * of an exception, and modelObjectsFromKey turns that null into an empty list.
     */
    private Field fieldForKey(String key) {
        Field field = null;
        try {
            field = this.getClass().getDeclaredField(key);
        } catch (NoSuchFieldException e) {
            field = null;
        }
        return field;
    }

    /**
     * Stores the value directly when its class equals the field type exactly; a JSON object going
     * into a String field contributes its "source" entry, and only when that entry is itself a
     * String. Any other pairing leaves the field unchanged, and JSONObject.get throws
     * JSONException when "source" is absent.
     */
    public void updateFieldUsingJson(Field field, Object objectToMigrate) throws IllegalAccessException, JSONException {
        field.setAccessible(true);
        Class fieldClass = field.getType();

        if (objectToMigrate.getClass().equals(fieldClass)) {
            field.set(this, objectToMigrate);
        } else if (field.getType().equals(String.class)
                && objectToMigrate.getClass().equals(JSONObject.class)) {

            JSONObject mediaDictionary = (JSONObject)objectToMigrate;
            Object urlObject = mediaDictionary.get("source");

            if (urlObject.getClass().equals(String.class)) {
                field.set(this, urlObject);
            }

        };
    }

    /**
     * Html.fromHtml drops tags and decodes entities, so "<b>A&amp;B</b>" becomes "A&B".
     */
    public String strippedHtmlFromKey(JSONObject jsonObject, String key) {
        // optString gives an empty string rather than null for a missing key, so a missing key
        // comes back as an empty string.
        String value = jsonObject.optString(key);

        if (value != null) {
            value = Html.fromHtml(value).toString();
        }
        return value;
    }

    /**
     * A JSON object value yields its "source" string, with an empty one reported as null; a plain
     * string is HTML-stripped; any other type, such as a number or JSONObject.NULL, returns null.
     */
    public String stringFromKey(JSONObject jsonObject, String key) {

        String value = null;

        Object objectToMigrate = jsonObject.opt(key);

        if (objectToMigrate.getClass().equals(JSONObject.class)) {
            JSONObject mediaDictionary = (JSONObject) objectToMigrate;
            value = mediaDictionary.optString("source");

            if (value == null || value.length() <= 0) {
                value = null;
            }

        } else if (objectToMigrate.getClass().equals(String.class)) {
            value = strippedHtmlFromKey(jsonObject, key);
        }
        return value;
    }

    /**
     * Only string values are parsed; an empty string gives null, and anything else, such as a JSON
     * number or JSONObject.NULL, is logged and gives null. A malformed or out-of-range string such
     * as "40000" makes Short.parseShort throw NumberFormatException, which updateWithRecord
     * catches.
     */
    public Short shortFromKey(JSONObject jsonObject, String key) {

        Object objectToParse = jsonObject.opt(key);

    Short value = null;

        if (objectToParse.getClass().equals(String.class)) {
            String stringToParse = (String) objectToParse;
            if (stringToParse.length() > 0) {
                value = Short.parseShort(stringToParse);
            }
        } else {
            Log.e(TAG, "Unable to parse short: " + objectToParse);
        }

        return value;
    }

    /**
     * Same rules as shortFromKey: "42" becomes 42, "" becomes null, and a non-string value is
     * logged and dropped rather than converted.
     */
    public Integer integerFromKey(JSONObject jsonObject, String key) {

        Object objectToParse = jsonObject.opt(key);

        Integer value = null;

        if (objectToParse.getClass().equals(String.class)) {
            String stringToParse = (String) objectToParse;
            if (stringToParse.length() > 0) {
                value = Integer.parseInt(stringToParse);
            }
        } else {
            Log.e(TAG, "Unable to parse int: " + objectToParse);
        }

        return value;
    }

    public Long longFromKey(JSONObject jsonObject, String key) {

        Object objectToParse = jsonObject.opt(key);

        Long value = null;

        if (objectToParse.getClass().equals(String.class)) {
            String stringToParse = (String) objectToParse;
            if (stringToParse.length() > 0) {
                value = Long.parseLong(stringToParse);
            }
        } else if (objectToParse.getClass().equals(Integer.class)) {
            value = new Long((Integer) objectToParse);
        } else {
            Log.e(TAG, "Unable to parse long: " + objectToParse);
        }

        return value;
    }

    /**
     * Only strings are parsed, so a numeric JSON value such as 2.5 is logged and yields null here;
     * an exact Double match never reaches this method because updateWithRecord passes it straight
     * through.
     */
    public Double doubleFromKey(JSONObject jsonObject, String key) {

        Object objectToParse = jsonObject.opt(key);

        Double value = null;

        if (objectToParse.getClass().equals(String.class)) {
            String stringToParse = (String) objectToParse;
            if (stringToParse.length() > 0) {
                value = Double.parseDouble(stringToParse);
            }
        } else {
            Log.e(TAG, "Unable to parse double: " + objectToParse);
        }

        return value;
    }

    /**
     * The layout is chosen by length: 10 characters is a date alone, and 19 characters is date and
     * time, separated by 'T' or by a space depending on the character at index 10. Any other
     * length, a non-string value or a parse failure gives null, and the formats set no time zone,
     * so the device default applies.
     */
    public Date dateFromKey(JSONObject jsonObject, String key) {

        Object objectToMigrate = jsonObject.opt(key);

        Date date = null;
        if (objectToMigrate != null && objectToMigrate.getClass().equals(String.class)) {
            String dateString = (String) objectToMigrate;

            try {
                if (dateString.length() == 10) {
                    date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(dateString);
                } else if (dateString.length() == 19) {
                    char character = dateString.charAt(10);
                    if (character == 'T') {
                        date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(dateString);
                    } else {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(dateString);
                    }
                }
            } catch (ParseException parseException) {
                Log.e(TAG, "Unable to parse date: " + dateString);
            }
        }

        return date;
    }

    /**
     * Only a JSON object is resolved, by DaoManager finding or creating a record of parameterType;
     * any other value is logged and returns null.
     */
    public OBDModelObject modelObjectFromKey(JSONObject jsonObject, String key, Class parameterType) {

        Object objectToMigrate = jsonObject.opt(key);

        OBDModelObject migratedObject = null;

        String className = parameterType.getSimpleName();

        if (objectToMigrate.getClass().equals(JSONObject.class)) {
            JSONObject record = (JSONObject) objectToMigrate;
            migratedObject = DaoManager.getInstance().findOrCreateObjectWithJson(parameterType, record);
        } else {
            Log.e(TAG, "Unhandled To one relationship: " + className);
        }

        return migratedObject;
    }

    public List<OBDModelObject> modelObjectsFromKey(JSONObject jsonObject, String key, Field field, Class parameterType) {

        Object objectToMigrate = jsonObject.opt(key);

        List<OBDModelObject> migratedObjects = new ArrayList<>();
        Class actualClass;
        if (field != null) {
            // The element class comes from the field's declared generic type, so a List<Media>
            // field gives Media; without a field, or with a raw List, there is no element type and
            // an empty list is returned.
            if (field.getGenericType() instanceof ParameterizedType) {
                ParameterizedType parameterizedType = (ParameterizedType) field.getGenericType();
                actualClass = ((Class) parameterizedType.getActualTypeArguments()[0]);
            } else {
                return migratedObjects;
            }
        } else {
            return migratedObjects;
        }
        String className = actualClass.getSimpleName();

        if (objectToMigrate.getClass().equals(JSONArray.class)) {
            JSONArray recordsArray = (JSONArray) objectToMigrate;

            for (int i = 0; i < recordsArray.length(); ++i) {
                // optJSONObject returns null for elements that are not objects, so those entries
                // are skipped rather than added as nulls.
                JSONObject record = recordsArray.optJSONObject(i);

                if (record != null) {
                    OBDModelObject object = DaoManager.getInstance().findOrCreateObjectWithJson(actualClass, record);
                    migratedObjects.add(object);
                }
            }

        }

        return migratedObjects;
    }

    /**
     * Each top-level key has a leading "post_" removed and the rest converted by APTCaseFormat
     * from LOWER_UNDERSCORE to LOWER_CAMEL; "set" plus the UPPER_CAMEL form names the setter, so
     * "post_x" and "x" reach the same setter. Keys with no declared setter are skipped.
     */
    public void updateWithRecord(AbstractDao dao, JSONObject jsonObject) {

        Property[] properties = dao.getProperties();

        Iterator<String> iterator =  jsonObject.keys();

        while (iterator.hasNext()) {
            String origKey = iterator.next();

            String key;
            if (origKey.startsWith("post_")) {
                key = APTCaseFormat.LOWER_UNDERSCORE.to(APTCaseFormat.LOWER_CAMEL, origKey.substring("post_".length()));

            } else {
                key = APTCaseFormat.LOWER_UNDERSCORE.to(APTCaseFormat.LOWER_CAMEL, origKey);
            }

            String setter = "set" + APTCaseFormat.LOWER_CAMEL.to(APTCaseFormat.UPPER_CAMEL, key);

            Method method = methodForKey(setter);
            if (method != null) {
                Class parameterType = method.getParameterTypes()[0];
                Object objectToMigrate = jsonObject.opt(origKey);

                try {


                    // An exact class match passes the value straight through; for strings the
                    // HTML-stripped text is preferred, falling back to the raw string when
                    // stripping leaves nothing, as with a value made only of tags.
                    if (parameterType == objectToMigrate.getClass()) {
                        if (parameterType == String.class) {
                            Object objectToSet = strippedHtmlFromKey(jsonObject, origKey);

                            if (objectToSet == null || ((String) objectToSet).length() <= 0) {
                                objectToSet = objectToMigrate;
                            }

                            method.invoke(this, objectToSet);
                        } else {
                            method.invoke(this, objectToMigrate);
                        }
                    }

                    else {

                        // Otherwise the setter's parameter type picks the converter, and each
                        // converter rereads the key from the record itself.
                        if (parameterType.equals(String.class)) {

                            String stringToSet = stringFromKey(jsonObject, origKey);
                            method.invoke(this, stringToSet);

                        } else if (parameterType.equals(Short.class)) {

                            Short shortToSet = shortFromKey(jsonObject, origKey);
                            method.invoke(this, shortToSet);


                        } else if (parameterType.equals(Integer.class)) {

                            Integer integerToSet = integerFromKey(jsonObject, origKey);
                            method.invoke(this, integerToSet);

                        } else if (parameterType.equals(Long.class)) {

                            Long longToSet = longFromKey(jsonObject, origKey);
                            method.invoke(this, longToSet);

                        } else if (parameterType.equals(Double.class)) {

                            Double doubleToSet = doubleFromKey(jsonObject, origKey);
                            method.invoke(this, doubleToSet);

                        } else if (parameterType.equals(Date.class)) {

                            Date dateToSet = dateFromKey(jsonObject, origKey);
                            method.invoke(this, dateToSet);

                        } else if (OBDModelObject.class.isAssignableFrom(parameterType)) {
                            OBDModelObject object = modelObjectFromKey(jsonObject, origKey, parameterType);
                            method.invoke(this, object);

                        } else if (parameterType.equals(List.class)) {
                            // The backing field is looked up by the camel-case key, so a setter
                            // whose field has a different name receives an empty list.
                            Field field = fieldForKey(key);
                            List objects = modelObjectsFromKey(jsonObject, origKey, field, parameterType);
                            method.invoke(this, objects);

                        } else {

                            Log.e(TAG, "Unknown type: " + origKey);

                        }
                    }

                } catch (InvocationTargetException e) {
                    Log.e(TAG,"InvocationTargetException");
                } catch (IllegalAccessException e) {
                    Log.e(TAG,"IllegalAccessExceptions");
                } catch (Exception e) {
                    Log.e(TAG,"Unable to set value for key: " + origKey);
                }
            }
        }

        // The nested "terms" and "acf" objects are applied after the top-level keys with the same
        // DAO, so their keys also map onto this object's setters and can overwrite values set
        // above; each nested object is itself checked for "terms" and "acf".
        JSONObject termsDictionary = jsonObject.optJSONObject("terms");

        if (termsDictionary != null) {
            updateWithRecord(dao, termsDictionary);
        }

        JSONObject acfDictionary = jsonObject.optJSONObject("acf");

        if (acfDictionary != null) {
            updateWithRecord(dao, acfDictionary);
        }
    }
}
