/*
 * Feeds literal JSON to the model builders. It checks that list parsing drops entries that are not
 * objects, and that a key that is absent or set to null comes back as a null field. It also checks
 * that nested objects and integer arrays are built into their model types.
 */
package com.valvobex.candeiasandroid.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JSON parsing the screens rest on: lists, nested objects, missing keys and nulls. */
@RunWith(RobolectricTestRunner.class)
public class ModelsParsingTest {

    @Test
    public void listsSkipWhatIsNotAnObjectAndKeepMissingKeysNull() throws Exception {
        // The bare 7 is not an object and is dropped, so three entries give two countries. The
        // second one lacks "name", so its name is null.
        List<Country> countries = new Country().buildListFromJson(
                new JSONArray("[{\"id\":1,\"name\":\"Brasil\"},7,{\"id\":2}]"));
        assertEquals(2, countries.size());
        assertEquals("Brasil", countries.get(0).getName());
        assertNull(countries.get(1).getName());
    }

    @Test
    public void nestedObjectsAndListsOfAFavouriteSearchAndAMember() throws Exception {
        FavoriteSearch search = new FavoriteSearch().buildFromJson(new JSONObject(
                "{\"id\":9,\"destination\":\"Salvador\",\"guests\":2,\"child_guests\":2,\"child_guests_ages\":[4,11],\"hotel_id\":null}"));
        assertEquals(Arrays.asList(4, 11), search.getChild_guests_ages());
        // An explicit JSON null gives a null Integer, not zero.
        assertNull(search.getHotel_id());

        MemberCredential member = new MemberCredential().buildFromJson(new JSONObject(
                "{\"email\":\"a@b.com\",\"status\":\"inativo\",\"customer\":{\"name\":\"Ana\",\"home_address\":{\"type\":\"nacional\",\"zip_code\":41940000}}}"));
        assertEquals("inativo", member.getStatus());
        assertEquals("nacional", member.getCustomer().getHome_address().getType());
        // The work_address key is absent from the JSON, so the nested model is left null rather
        // than built empty.
        assertNull(member.getCustomer().getWork_address());
    }
}
