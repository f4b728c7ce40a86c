package com.soldanor.dca;

import enums.DcaResult;
import results.DtsDccResult;

/**
 * Runnable posted on the main thread with the result of an email change.
 */
class EmailChangeCallback implements Runnable {

    /**
     * Created on the core thread by EmailChangeTask and run later on the main thread with the raw
     * core result.
     */
    EmailChangeCallback(
            EmailChangeTask task,
            DtsDccResult dccResult) {
        this.task = task;
        this.result = dccResult;
    }

    @Override
    public void run() {

        task.callback.onChanged(DcaResult.toDCAResult(result));

    }

    private final EmailChangeTask task;
    private final DtsDccResult result;
}
