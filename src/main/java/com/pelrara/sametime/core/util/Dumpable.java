package com.pelrara.sametime.core.util;

import java.io.IOException;

/**
 * An object that writes itself to an NdrOutputStream.
 */
public interface Dumpable
{

    public abstract void dumpToStream(NdrOutputStream out)
        throws IOException;
}
