package com.meituan.android.cipstorage;

/**
 * What the host hands the storage at start: debug switch, task runtime, strategy and reporter.
 * A null part takes the default.
 */
public final class CIPSEnvironment {
    final boolean debug;
    final ICIPRuntime runtime;
    final ICIPSStrategyController strategyController;
    final ICIPReporter reporter;

    private CIPSEnvironment(Builder builder) {
        this.debug = builder.debug;
        this.runtime = builder.runtime;
        this.strategyController = builder.strategyController;
        this.reporter = builder.reporter;
    }

    public static final class Builder {
        private boolean debug;
        private ICIPRuntime runtime;
        private ICIPSStrategyController strategyController;
        private ICIPReporter reporter;

        public CIPSEnvironment build() {
            return new CIPSEnvironment(this);
        }
    }
}
