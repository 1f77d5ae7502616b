/*
 * Abstract base for packers that turn a TNRequest into a BinarySPackage for a TNBaseConnection
 * subtype, keeping the owning tunnel for subclasses.
 */
package com.dianping.nvnetwork.tnold;

import com.dianping.nvbinarytunnel.BinarySPackage;
import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvtunnelkit.codec.Packer;

public abstract class TNBasePacker<C extends TNBaseConnection> implements Packer<C, TNRequest, BinarySPackage> {

    protected final TNBaseTunnel<C> tnBaseTunnel;

    public TNBasePacker(TNBaseTunnel<C> tnBaseTunnel) {
        this.tnBaseTunnel = tnBaseTunnel;
    }

}
