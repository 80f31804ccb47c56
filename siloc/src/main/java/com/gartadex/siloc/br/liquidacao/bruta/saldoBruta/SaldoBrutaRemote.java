package com.gartadex.siloc.br.liquidacao.bruta.saldoBruta;

import com.gartadex.siloc.exceptions.SilocException;

import java.math.BigDecimal;
import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote view of the same operations; every method may also fail with RemoteException.
 */
public interface SaldoBrutaRemote extends EJBObject {
	
	/**
	 * Insere um registro na tabela.
	 * 
	 * @param saldoBrutaDTO Saldo da liquidação bruta
	 */
	public void insert(SaldoBrutaDTO saldoBrutaDTO) throws SilocException, RemoteException;
	
	/**
	 * Atualiza um registro na tabela.
	 * 
	 * @param saldoBrutaDTO Saldo da liquidação bruta
	 */
	public void update (SaldoBrutaDTO saldoBrutaDTO) throws SilocException, RemoteException;
	
	/**
	 * Transfere um valor válido.
	 * 
	 * @param valor valor
	 * @param numCtrl String
	 * @param dtMovto Movto Data do movto.
	 * @return int
	 */
	public int transfereValido(BigDecimal valor, String numCtrl, java.util.Date dtMovto) throws Exception, RemoteException;
	
	/**
	 * Transfere um valor invalido.
	 * 
	 * @param valor valor
	 * @param numCtrl String
	 * @param dtMovto Movto Data do movto.
	 * @return int
	 */
	public int transfereInvalido(BigDecimal valor, String numCtrl, java.util.Date dtMovto) throws Exception, RemoteException;
	
	/**
	 * Retorna o saldo da liquidação bruta.
	 * 
	 * @param numCtrl String
	 * @param dtMovto Movto Data do movto.
	 * @return SaldoBrutaDTO
	 */
	public SaldoBrutaDTO getSaldo(String numCtrl, java.util.Date dtMovto) throws Exception, RemoteException;

}
