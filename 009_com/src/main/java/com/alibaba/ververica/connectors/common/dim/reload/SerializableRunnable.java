package com.alibaba.ververica.connectors.common.dim.reload;

import java.io.Serializable;

/** A {@link Runnable} that ships with the function it belongs to. */
public abstract class SerializableRunnable implements Runnable, Serializable {

    private static final long serialVersionUID = 1L;
}
