// Stand-in for the SPB messaging library (cetip.messaging.utils), which can't be had here: only the members the project calls.
package cetip.messaging.utils;

/**
 * SPB field names, repeating-group names (Grupo_*) and ROOT_TAG (the message as a whole, used
 * as the field of an error that belongs to no single field).
 */
public enum SPBFieldDirectory {
	// fields
	CNPJCred, CNPJCreddr, CNPJDeb, CNPJNLiqdant, CNPJNLiqdantCredtd, CNPJNLiqdantDebtd,
	CodInstitdrArrajPgto, CodMsg, CodProdt, DataHrMovto, DescAtv, DtHrBC, DtHrIF, DtHrLTR, DtHrLanc,
	DtHrSLC, DtHrSit, DtLiquid, DtMovtc, DtMovto, DtPgto, Hist, ISPBEmissor, ISPBIF, ISPBIFCredr,
	ISPBIFCredtd, ISPBIFDebtd, ISPBIFDevdr, ISPBIF_LTRCredtd, ISPBIF_LTRDebtd, ISPBLTR, ISPBSLC,
	IdentdEmissor, IdentdLinhaBilat, IdentdPartCamr, IdentdPessoaCliCredtd, IdentdPessoaCliDebtd,
	IndrConfc, IndrDevLiquid, IndrLiquidDev, IndrSolictcActo, MtvSitLiquid, NomArq, NomArqSLC,
	NomCliCredtd, NomCliDebtd, NumCtrlEmis, NumCtrlEmissorArq, NumCtrlIF, NumCtrlIF_LTR, NumCtrlLTR,
	NumCtrlLTROr, NumCtrlSILOC, NumCtrlSLC, NumCtrlSLCDet, NumCtrlSLCOr, NumCtrlSTR, NumCtrlSTROr,
	NumOpLTR, NumSeqCicloLiquid, SitLancLTR, SitLancSLC, SitSolictcLiquid, SubTpAtv, TpConf_Divg,
	TpDeb_Cred, TpDivgcLinhaBilat, TpInf, TpTranscSLC, VlrLanc, VlrPgto, VlrPgtoTot, VlrTot,
	// repeating groups
	Grupo_ArrajPgto, Grupo_SLC0001_Liquid, Grupo_SLC0001_LiquidProdt, Grupo_SLC0001_Prodt,
	Grupo_SLC0002R1_DivgcLinhaBilat, Grupo_SLC0002R2_DivgcLinhaBilat, Grupo_SLC0002_DivgcLinhaBilat,
	Grupo_SLC0003_Liquid, Grupo_SLC0003_LiquidProdt, Grupo_SLC0003_Prodt, Grupo_SLC0004R2_Prodt,
	Grupo_SLC0004_Prodt, Grupo_SLC0006_Prodt,
	// the message itself
	ROOT_TAG;

	/** Date-only fields (Dt*, but not DtHr*): read back at local midnight, written yyyyMMdd. */
	boolean isDateOnly() {
		return name().startsWith("Dt") && !isDateTime();
	}

	/** Date-and-time fields (DtHr*): written yyyyMMddHHmmss. */
	boolean isDateTime() {
		return name().startsWith("DtHr");
	}
}
