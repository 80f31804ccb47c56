/*
 * DAO contract implemented by BrutaMestreDaoOra, where insert returns the new row key that
 * updateStatusLiquidacao takes as seqMestre.
 */
package com.gartadex.siloc.br.liquidacao.bruta.mestre;

import com.gartadex.siloc.exceptions.SilocException;

import java.util.Date;

public interface IBrutaMestreDao {

  long insert(BrutaMestreDTO brutaMestreDTO) throws SilocException;

  void updateStatusLiquidacao(int statusLiq, long seqMestre) throws SilocException;

  BrutaMestreDTO getOperacao(String numCtrl, Date dtMovto) throws Exception;

}
