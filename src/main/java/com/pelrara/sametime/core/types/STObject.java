package com.pelrara.sametime.core.types;

import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;

/**
 * A sametime object consists of an id, name, and description. An STId is used to
 * uniquely define an object. All Sametime objects
 * have the ability to be asked for their name and description.
 */
public interface STObject
{
    /**
     * Get the unique object ID.
     *
     * <p>Code example:</p>
     * <pre>
     *   <code>
     *      public boolean isMyUser(STObject object, STId id)
     *      { 
     *          return (object.getId().equals(id));  
     *      }
     *   </code>
     * </pre> 
     *  
     * @return This objects unique ID.
     */
	public STId getId();

    /**
     * Get the descriptive information for this STObject.
     * 
     * <p>Code example:</p>
     * 
     * <pre>
     *   <code>
     *	    public void showObjectDescription(STObject object, STId id)
     *      {
     *		   if (id.equals(object.getId())) {
     *		   		System.out.println("Description = " + object.getDesc());
     *		  	}
     *		}
     *   </code>
     * </pre>
     *  
     * @return The objects descriptive information.
     */
	public String getDesc();

    /**
     * Dump this STObjects information through an NdrOutputStream.
     *
     * @see NdrOutputStream NdrOutputStream
     *  
     * @param out Stream the ST object data will be dumped through.
     *
     * @throws IOException on stream write errors.
     */
	public void dump(NdrOutputStream out) throws IOException;
	
    /**
     * Get the name of this STObject. Usually this is what will be
	 * displayed to represent this object.
     *
     * <p>Code example:</p>
     * <pre>
     *   <code>
     *      public String getObjectName(STObject object)
     *      {
     *           return object.getName();
     *      }
     *   </code>
     * </pre>
     *
     * @return The objects name.
     */
	public String getName();
}
