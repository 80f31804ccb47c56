package com.gartadex.siloc.br.cliente;

import com.gartadex.siloc.exceptions.SilocException;

/**
 * Data access contract for the system's own identity (CLIENTE); obtained from ClienteDaoFactory.
 */
public interface IClienteDAO {

	/**
	 * The single CLIENTE row; SilocException when the table is empty.
	 */
	ClienteDTO consultar() throws SilocException;
}
