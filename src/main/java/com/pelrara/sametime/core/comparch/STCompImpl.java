/*
 * A component part that differs from STCompPart only in a toString marked impl instead of part.
 */
package com.pelrara.sametime.core.comparch;

public class STCompImpl extends STCompPart
{

    public String toString()
    {
        return "{" + getName() + "(impl), STSession = " + getSession() + "}";
    }

    public STCompImpl(String name, STSession session)
        throws DuplicateObjectException
    {
        super(name, session);
    }
}
