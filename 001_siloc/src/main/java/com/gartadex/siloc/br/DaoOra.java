package com.gartadex.siloc.br;

/**
 * Base of the Oracle DAOs; each subclass opens and closes its own connections.
 */
public abstract class DaoOra {
}
