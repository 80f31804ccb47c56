package com.gartadex.siloc.br.cliente;

public class ClienteDaoFactory {

	/**
	 * Builds ClienteDaoOra by reflection; any failure is swallowed and null is returned.
	 */
	public static IClienteDAO getClienteDAO() {
		IClienteDAO clienteDao = null;

		try {
			// A string name: renaming or moving ClienteDaoOra fails only at run time, returning
			// null.
			clienteDao = (IClienteDAO) Class.forName(
					"com.gartadex.siloc.br.cliente.ClienteDaoOra").newInstance();
		} catch (Exception exception) {
			exception.getMessage();
		}

		return clienteDao;
	}
}
