package com.gartadex.siloc.ms.ejb;

import com.gartadex.siloc.exceptions.SilocException;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.EJBObject;

/**
 * Runs a named service synchronously: the processor routed under that name gets a SilocMessage of
 * that type. A name with no processor is a SilocException.
 */
public interface ServiceInvoker extends EJBObject {

	/**
	 * As a remote EJB method it can also throw RemoteException for call failures, separate from
	 * SilocException.
	 */
	public void invoke(String service) throws SilocException, RemoteException;

	/**
	 * Each property becomes a key of the SilocMessage.
	 */
	public void invoke(String service, Properties params) throws SilocException, RemoteException;
}
