package com.gartadex.siloc.br.liquidacao.bruta.saldoBruta;

import com.gartadex.siloc.exceptions.SilocException;

import java.math.BigDecimal;

import javax.ejb.EJBLocalObject;

/**
 * Local view offering the same operations as ISaldoBrutaDao, without RemoteException.
 */
public interface SaldoBrutaLocalRemote extends EJBLocalObject {
	/**
	 * Insere um registro na tabela.
	 * 
	 * @param saldoBrutaDTO Saldo da liquidação bruta
	 */
	public void insert(SaldoBrutaDTO saldoBrutaDTO) throws SilocException;
	
	/**
	 * Atualiza um registro na tabela.
	 * 
	 * @param saldoBrutaDTO Saldo da liquidação bruta
	 */
	public void update (SaldoBrutaDTO saldoBrutaDTO) throws SilocException;
	
	/**
	 * Transfere um valor válido.
	 * 
	 * @param valor valor
	 * @param numCtrl String
	 * @param dtMovto Movto Data do movto.
	 * @return int
	 */
	public int transfereValido(BigDecimal valor, String numCtrl, java.util.Date dtMovto) throws Exception;
	
	/**
	 * Transfere um valor invalido.
	 * 
	 * @param valor valor
	 * @param numCtrl String
	 * @param dtMovto Movto Data do movto.
	 * @return int
	 */
	public int transfereInvalido(BigDecimal valor, String numCtrl, java.util.Date dtMovto) throws Exception;
	
	/**
	 * Retorna o saldo da liquidação bruta.
	 * 
	 * @param numCtrl String
	 * @param dtMovto Movto Data do movto.
	 * @return SaldoBrutaDTO
	 */
	public SaldoBrutaDTO getSaldo(String numCtrl, java.util.Date dtMovto) throws Exception;
}
