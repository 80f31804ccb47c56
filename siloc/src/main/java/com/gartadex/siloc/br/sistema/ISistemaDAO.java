package com.gartadex.siloc.br.sistema;

import com.gartadex.siloc.exceptions.SilocException;
import com.gartadex.siloc.util.jdbc.ConnectionFinderException;

/**
 * Data access contract for the system row (SISTEMA); obtained from SistemaDaoFactory.
 */
public interface ISistemaDAO {

	/**
	 * The single SISTEMA row; SilocException when the table is empty.
	 */
	SistemaDTO consultar() throws SilocException, ConnectionFinderException;
}
