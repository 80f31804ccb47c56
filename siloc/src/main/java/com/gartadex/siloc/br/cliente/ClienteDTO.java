package com.gartadex.siloc.br.cliente;

import java.io.Serializable;

/**
 * The system's own identity: its ISPB on the network and the ISPB of BACEN.
 */
public class ClienteDTO implements Serializable {

	/**
	 * Fixed at 1; change it together with the fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * CLIENTE.COD_ISPB_CIP_SILOC: the system's ISPB, source of the messages it sends.
	 */
	private String codigoIspbCipSiloc;

	/**
	 * CLIENTE.COD_ISPB_BACEN: the ISPB of BACEN, the expected emitter of LTR0004R2.
	 */
	private String codigoIspbBacen;

	/**
	 * Either value is null when its column is null; consultar copies both with getString and does
	 * not check them.
	 */
	public String getCodigoIspbCipSiloc() {
		return codigoIspbCipSiloc;
	}

	public void setCodigoIspbCipSiloc(String codigoIspbCipSiloc) {
		this.codigoIspbCipSiloc = codigoIspbCipSiloc;
	}

	public String getCodigoIspbBacen() {
		return codigoIspbBacen;
	}

	public void setCodigoIspbBacen(String codigoIspbBacen) {
		this.codigoIspbBacen = codigoIspbBacen;
	}
}
