/*
 * Builds an intent that opens AgentDetailsActivity with one agent id, and reads that id back on
 * the receiving side.
 */
package com.talvevia.countrywide.intent;

import android.content.Context;
import android.content.Intent;

import com.talvevia.countrywide.activity.AgentDetailsActivity;

/**
 * Intent to call AgentDetailsActivity
 */
public class AgentDetailsIntent extends VerifiableIntent {

    // Keys used for extras
    private static final String KEY_AGENT_ID = "KEY_AGENT_ID";

    public AgentDetailsIntent(Context packageContext, long agentId) {
        super(packageContext, AgentDetailsActivity.class);
        putExtra(KEY_AGENT_ID, agentId);
    }

    @Override
    public String[] getKeys() {
        return new String[]{
                KEY_AGENT_ID
        };
    }

    public static long getAgentId(Intent intent) {
        // Yields -1 when the extra is absent; the constructor stores the id as a long, so
        // getLongExtra finds it.
        return intent.getLongExtra(KEY_AGENT_ID, -1);
    }
}
