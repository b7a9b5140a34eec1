// Stand-in for the DataHub SDK's IEventPublisher: only its Callback, which receives the DataHub
// reply body of a published event ("" when the post failed).
package com.solrelor.datahub.events;

public interface IEventPublisher {

    interface Callback {
        void onPublished(String responseContent);
    }
}
