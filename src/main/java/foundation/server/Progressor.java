package foundation.server;

/**
 * Base of the objects that stand for the progress of a long piece of work.
 */
public class Progressor {
}
