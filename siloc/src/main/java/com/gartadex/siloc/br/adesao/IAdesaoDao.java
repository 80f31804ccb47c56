package com.gartadex.siloc.br.adesao;

import com.gartadex.siloc.exceptions.SilocException;

import java.util.Set;

/**
 * Data access contract for ADESAO; callers obtain it from AdesaoDaoFactory.
 */
public interface IAdesaoDao {

	/**
	 * Raw Set of Long (NUM_SEQ_PRD); empty, never null.
	 */
	Set consultarProdutosPorPJ(long numSeqPJ) throws SilocException;
}
