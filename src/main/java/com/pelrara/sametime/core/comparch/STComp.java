package com.pelrara.sametime.core.comparch;

/**
 * Base of the toolkit's components. Differs from STCompPart only in a toString that marks it as a
 * component; the component registers itself with the session.
 */
public class STComp extends STCompPart
{

    public String toString()
    {
        return "{" + getName() + "(comp), STSession = " + getSession() + "}";
    }

    public STComp(String name, STSession session)
        throws DuplicateObjectException
    {
        super(name, session);
    }
}
