/*
 * Data-access contract implemented by BrutaMovtoDaoOra and returned by BrutaMovtoDaoFactory. It
 * declares the same three operations as BrutaMovtoRemote and BrutaMovtoLocalRemote.
 */
package com.gartadex.siloc.br.liquidacao.bruta.movimento;

import com.gartadex.siloc.exceptions.SilocException;

import java.util.Date;

public interface IBrutaMovtoDao {

	public void insert(BrutaMovtoDTO brutaMovtoDTO) throws SilocException;
	public BrutaMovtoDTO getOperacao( String numCtrl, Date dtMovto ) throws Exception ;
	public void updateStatusLiquidacao(int statusLiq, long seqMovto, long seqMestre) throws SilocException;

}
