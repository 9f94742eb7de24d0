package in.solralio.api.client.response;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * ListResponse extends {@link ArrayList} and returns the list of models.
 * The method isValid iterates through each model inside the list and checks
 * whether the model is valid or not. If the request is valid then its processed
 * further
 */
public class ListResponse<T extends IResponse> extends ArrayList<T> implements ICollectionResponse {

    /** Size of the collection returned in the response */
    private int mCollectionSize;

    /**
     * Returns false and results in failure if the response has no elements, but was expecting an element
     */
    @Override
    public boolean isValid(String scenario, boolean strict) {

        // An empty list passes only if the subclass allows empty collections and the list-level
        // check passes. The default rejects it.
        if (this.size() == 0) {
            return allowEmptyCollection() && isValid(scenario);
        }

        /*
         * Iterate through each of the reponse and call verify where it
         * passes/ fails being verified
         *
         * strict: if strict then everything inside this list should pass isValid
         * loose: removes the invalid responses and keeps the rest
         *
         */

        for (ListIterator<T> it = listIterator(); it.hasNext();) {
            T response = it.next();
            boolean isResponseValid = response.isValid(scenario, strict);

           //If strict and one of the response is not valid, then invalidate the response
            if (strict && !isResponseValid) {
                // Strict mode stops at the first invalid item without removing anything.
                return false;

            //Loose - Remove the invalid entry and fine tune the final response resultset
            } else if (!isResponseValid) {
                // Removing through the iterator keeps iteration valid. Loose mode therefore
                // changes this list in place.
                it.remove();
            }
        }

        // If loose filtering removed every item, the now-empty list passes only where empty
        // collections are allowed.
        return (this.size() > 0 || allowEmptyCollection()) && isValid(scenario);
    }

    /**
     * List-level check run after the item checks. It is always true unless overridden.
     */
    public boolean isValid(String scenario) {
        return true;
    }

    @Override
    public int getCollectionSize() {
        return mCollectionSize;
    }

    @Override
    public boolean allowEmptyCollection() {
        return false;
    }
}
