package com.gartadex.siloc.br.liquidacao.bruta.movimento;

import com.gartadex.siloc.exceptions.SilocException;

import java.util.Date;

import javax.ejb.EJBLocalObject;

/**
 * Define os métodos que serão expostos aos objetos clientes que desejam 
 * utilizar as funcionalidades do BrutaMovtoBean.
 */
public interface BrutaMovtoLocalRemote extends EJBLocalObject{

	public void insert(BrutaMovtoDTO brutaMovtoDTO) throws SilocException;
	/**
	 * Null when no movement matches the control number on that date.
	 */
	public BrutaMovtoDTO getOperacao( String numCtrl, Date dtMovto ) throws Exception ;
	/**
	 * Rows are matched on both seqMovto and seqMestre.
	 */
	public void updateStatusLiquidacao(int statusLiq, long seqMovto, long seqMestre) throws SilocException;
	
}
