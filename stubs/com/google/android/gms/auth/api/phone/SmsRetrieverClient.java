/* Stand-in for the SMS Retriever API (play-services-auth-api-phone): starting succeeds at once and waits for no SMS. */
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
    SmsRetrieverClient() {
    }

    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }

    public Task<Void> startSmsUserConsent(String senderAddress) {
        return Tasks.forResult(null);
    }
}
