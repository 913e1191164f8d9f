/*
 * A stand-in for the phone's geocoding service (Android's Geocoder asks a network backend that
 * these machines lack). It is a Robolectric shadow of android.location.Geocoder, registered with
 * `shadows=` in src/test/resources/robolectric.properties, with only the members the app calls.
 * It knows the places it is told (by a test, or by the start runner's `place` command): a reverse
 * lookup answers the nearest of them first, a name search those whose lines hold the text.
 */
package standin;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class GeocoderStandIn {
    private static final List<Address> PLACES = new CopyOnWriteArrayList<>();

    /** Tells the service a place: line 0 the street and house, line 1 the city (none when null). */
    public static void place(double lat, double lng, String street, String city, String country) {
        Address a = new Address(Locale.getDefault());
        a.setAddressLine(0, street);
        if (city != null) a.setAddressLine(1, city);
        a.setCountryName(country);
        a.setLatitude(lat);
        a.setLongitude(lng);
        PLACES.add(a);
    }

    /** Forgets every place told. */
    public static void clear() {
        PLACES.clear();
    }

    /**
     * Android's Geocoder throws IllegalArgumentException for a latitude outside -90 to 90 or a
     * longitude outside -180 to 180, but this stub checks neither.
     */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>(PLACES);
        found.sort(Comparator.comparingDouble(a -> distance(a, latitude, longitude)));
        return found.subList(0, Math.min(maxResults, found.size()));
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        // A null name throws NullPointerException here, where Android's Geocoder throws
        // IllegalArgumentException.
        String text = locationName.toLowerCase(Locale.ROOT);
        List<Address> found = new ArrayList<>();
        for (Address a : PLACES) {
            boolean holds = false;
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++)
                holds |= a.getAddressLine(i).toLowerCase(Locale.ROOT).contains(text);
            if (holds && found.size() < maxResults) found.add(a);
        }
        return found;
    }

    private static float distance(Address a, double latitude, double longitude) {
        float[] metres = new float[1];
        Location.distanceBetween(latitude, longitude, a.getLatitude(), a.getLongitude(), metres);
        return metres[0];
    }
}
