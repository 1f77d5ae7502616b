/*
 * Hands out reusable workers from a bounded list, made by the subclass's generatePoolModel and
 * marked busy through the Model flag. obtain prefers an idle listed worker, and release either
 * marks a listed worker idle or calls release on a worker the pool never kept.
 */
package com.dianping.nvtunnelkit.core;

import java.util.ArrayList;
import java.util.List;

public abstract class Pool<D extends Pool.Model> {

    private final List<D> workers;
    private final int poolSize;
    private final Object mutex;

    public Pool(int poolSize) {
        this.poolSize = poolSize;
        this.workers = new ArrayList<>();
        this.mutex = new Object();
    }

    protected abstract D generatePoolModel();

    public D obtain() {
        synchronized (mutex) {
            D worker = null;
            for (D item : workers) {
                if (!item.inUse()) {
                    item.setInUse(true);
                    worker = item;
                    break;
                }
            }

            if (worker == null) {
                worker = generatePoolModel();
                worker.init();
                // Once the list holds poolSize workers, the new worker is returned without being
                // stored or flagged busy, so release later tears it down; with poolSize 2 and both
                // workers busy, a third obtain yields such an extra worker.
                if (workers.size() < poolSize) {
                    worker.setInUse(true);
                    workers.add(worker);
                }
            }

            return worker;
        }
    }

    public D obtainSingleThread() {
        synchronized (mutex) {
            D worker;
            if (workers.size() == 0) {
                worker = generatePoolModel();
                worker.init();
                workers.add(worker);
            } else {
                // Returns the first worker whether or not it is busy.
                worker = workers.get(0);
            }
            return worker;
        }
    }

    public void release(D worker) {
        if (worker == null) {
            return;
        }

        boolean release = false;
        synchronized (mutex) {
            if (!workers.contains(worker)) {
                release = true;
            } else {
                worker.setInUse(false);
            }
        }

        if (release) {
            worker.release();
        }
    }

    public interface Model {
        void init();
        boolean inUse();
        void setInUse(boolean inUse);
        void release();
    }

}
