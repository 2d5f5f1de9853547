package generator;

/**
 * This file holds an extension class from Java Exception.
  Its main purpose is to signify an exception which occurs
  while writing the generated file.
 */
public class GeneratorException extends Exception {

	/**
	 * Carries no message or cause. The thrower prints the reason to standard error before raising
	 * it.
	 */
	public GeneratorException() {}
}
