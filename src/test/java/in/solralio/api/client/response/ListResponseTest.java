/*
 * Checks ListResponse.isValid through Items: strict mode rejects a list holding an invalid item
 * and leaves it as it was, loose mode drops invalid items and accepts what remains, and a list
 * that is empty, from the start or after dropping, is valid only when allowEmptyCollection returns
 * true.
 */
package in.solralio.api.client.response;

import in.solralio.api.client.callback.APIResponseCallbackTest.Item;
import in.solralio.api.client.callback.APIResponseCallbackTest.Items;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ListResponseTest {

    @Test
    public void strictFailsLooseDropsEmptyNeedsAllowing() {
        Items items = new Items();
        items.add(new Item("a"));
        items.add(new Item(null));
        assertFalse(items.isValid(null, true));
        assertEquals(2, items.size());
        assertTrue(items.isValid(null, false));
        assertEquals(1, items.size());

        assertFalse(new Items().isValid(null, false));
        Items allInvalid = new Items();
        allInvalid.add(new Item(null));
        assertFalse(allInvalid.isValid(null, false));
        assertTrue(new Items() {
            @Override
            public boolean allowEmptyCollection() {
                return true;
            }
        }.isValid(null, true));
    }
}
