/*
 * Contract for arrangement lookups, returned by ArranjoDaoFactory. The List is untyped, and the
 * shown implementation fills it with ArranjoAutorizadoDTO elements.
 */
package com.gartadex.siloc.br.liquidacao.bruta.arranjo;

import com.gartadex.siloc.exceptions.SilocException;

import java.util.List;

public interface IArranjoDao { 

	ArranjoDTO getArranjo(int codArranjo) throws SilocException;
	
	ArranjoDTO getArranjoPorCodProdt(String codProdt) throws SilocException;
	
	List getArranjoAutorizado( long numSeqPapelPJCredenciador ) 
		throws SilocException;
	
	boolean isPJAutorizadaArranjo( long numSeqArranjo, 
			                       long numSeqPessoaPJ ) 
		throws SilocException;
}
