package com.oblera.pulse.tracker.internal.identity.manager;

import com.oblera.pulse.tracker.internal.components.DataProcessor;
import com.oblera.pulse.tracker.internal.repository.Identity;
import com.oblera.pulse.tracker.internal.repository.IdentityDao;
import com.oblera.pulse.tracker.internal.utils.AssertionUtils;

/**
 * Processor processes identities offered by Source. It merges each identity with the previous one
 * and stores it once it is ready, otherwise it completes it through a CIS sync first.
 * After storing, it requests the next item.
 */
class Processor extends DataProcessor<Identity> {

    private final IdentityDao identityDao;
    private final CisSyncTask task;

    private final MergeHelper mergeHelper;
    private final IdentificationManager.Listener callback;

    public Processor(IdentityDao identityDao,
                     MergeHelper mergeHelper,
                     CisSyncTaskFactory cisSyncTaskFactory,
                     IdentificationManager.Listener callback) {
        this.identityDao = identityDao;

        this.mergeHelper = mergeHelper;

        this.callback = callback;

        // The sync task is created once and reused. Its result goes through saveIdentityAndFinish,
        // just like an identity that is ready after merging.
        this.task = cisSyncTaskFactory.create(
                new CisSyncTask.Callback() {
                    @Override
                    public void onIdentityObtainedFromCis(Identity identity) {
                        saveIdentityAndFinish(identity);
                    }
                }
        );
    }

    @Override
    public void process(Identity data) {
        // The previous identity is looked up by id - 1. Id 0 has no predecessor and is merged with
        // null.
        long previousId = data.id - 1;
        Identity previous = (previousId >= 0) ? identityDao.get(previousId) : null;

        Identity mergedIdentity = mergeHelper.mergeWithPreviousReadyIdentity(previous, data);
        if (mergedIdentity.isReady()) {
            // the newest returned identity is ready, use it and end processing
            saveIdentityAndFinish(mergedIdentity);
        } else {
            // the newest returned identity is still not ready, obtain the rest from CIS
            task.start(mergedIdentity);
        }
    }

    /**
     * Stores the identity, then notifies the listener, and only then requests the next item, so
     * identities are handled one at a time.
     */
    public void saveIdentityAndFinish(Identity identity) {
        // Both paths must hand over a ready identity: the merged one and the one obtained from
        // CIS.
        AssertionUtils.assertTrue("Identification finished but identity is still not ready.", identity.isReady());

        identityDao.update(identity);
        callback.onIdentificationDone();

        // ready to process next identity
        requestNewItem();
    }

}
