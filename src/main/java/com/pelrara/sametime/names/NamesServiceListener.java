package com.pelrara.sametime.names;

/**
 * Implement a NamesServiceListener to hear of nickname and name delimiter changes.
 */
public interface NamesServiceListener
{
    public void nameChanged(NamesEvent event);

    public void nameDelimiterChanged(NamesEvent event);
}
