package com.gartadex.siloc.br.liquidacao.bruta.saldoBruta;

import com.gartadex.siloc.exceptions.SilocException;

import java.math.BigDecimal;

/**
 * Data access contract for the gross settlement balance row, one per control number and movement
 * date.
 */
public interface ISaldoBrutaDao {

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
	public void update(SaldoBrutaDTO saldoBrutaDTO) throws SilocException;
	
	/**
	 * Retorna o saldo da liquidação bruta.
	 * 
	 * @param numCtrl String
	 * @param dtMovto Movto Data do movto.
	 * @return SaldoBrutaDTO
	 */
	public SaldoBrutaDTO getSaldo(String numCtrl, java.util.Date dtMovto) throws Exception;
	
	/**
	 * Transfere um valor válido.
	 * 
	 * @param valor BigDecimal
	 * @param numCtrl String
	 * @param dtMovto Movto Data do movto.
	 * @return int
	 */
	public int transfereValido(BigDecimal valor, String numCtrl, java.util.Date dtMovto) throws Exception;
	
	/**
	 * Transfere um valor invalido.
	 * 
	 * @param valor BigDecimal
	 * @param numCtrl String
	 * @param dtMovto Movto Data do movto.
	 * @return int
	 */
	public int transfereInvalido(BigDecimal valor, String numCtrl, java.util.Date dtMovto) throws Exception;
	
}
