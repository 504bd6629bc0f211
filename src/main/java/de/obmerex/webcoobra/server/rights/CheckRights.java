/*
 * Grants or refuses read and write access to an object, or to one field of it, by running the
 * BeanShell rule found in the Read or Write annotation on its class or field. Each check binds the
 * object in a fresh Interpreter and uses the script's result as the answer. With no annotation,
 * the class-level checks return true, and the field-level checks fall back to the class-level
 * check.
 */
package de.obmerex.webcoobra.server.rights;

import bsh.EvalError;
import bsh.Interpreter;

public class CheckRights {
	
	/**
	 * Variable name under which a rule sees the checked object, so a rule is written against self.
	 */
	private static final String THIS = "self";
	
	//class
	public static boolean canRead(Object object){
		if (object.getClass().isAnnotationPresent(de.obmerex.webcoobra.client.rights.Read.class)){
			String rule = object.getClass().getAnnotation(de.obmerex.webcoobra.client.rights.Read.class).value();
			try {
				Interpreter i = new Interpreter();
				i.set(THIS,object);
				// The result is unboxed to boolean, so the rule must yield a Boolean; only
				// EvalError is caught here, so a failed cast leaves the method.
				return (boolean) i.eval(rule);
			} catch (EvalError e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return true;
		}
	}
	
	public static boolean canWrite(Object object){
		if (object.getClass().isAnnotationPresent(de.obmerex.webcoobra.client.rights.Write.class)){
			String rule = object.getClass().getAnnotation(de.obmerex.webcoobra.client.rights.Write.class).value();
			try {
				Interpreter i = new Interpreter();
				i.set(THIS, object);
				return (boolean) i.eval(rule);
			} catch (Exception e) {
				System.err.println("canWrite throws an exception while evaluation of: " + rule);
				e.printStackTrace();
				return false;
			}
		} else {
			return true;
		}
	}

	//attribute
	public static boolean canRead(Object object, String attribut) throws SecurityException, NoSuchFieldException{
		// getDeclaredField finds only fields declared on the object's own class; an inherited or
		// unknown name throws NoSuchFieldException to the caller.
		if (object.getClass().getDeclaredField(attribut).isAnnotationPresent(de.obmerex.webcoobra.client.rights.Read.class)){
			String rule = object.getClass().getDeclaredField(attribut).getAnnotation(de.obmerex.webcoobra.client.rights.Read.class).value();
			try {
				Interpreter i = new Interpreter();
				i.set(THIS, object);
				return (boolean) i.eval(rule);
			} catch (EvalError e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return canRead(object);
		}
	}
	
	public static boolean canWrite(Object object, String attribut) throws SecurityException, NoSuchFieldException{
		if (object.getClass().getDeclaredField(attribut).isAnnotationPresent(de.obmerex.webcoobra.client.rights.Write.class)){
			String rule = object.getClass().getDeclaredField(attribut).getAnnotation(de.obmerex.webcoobra.client.rights.Write.class).value();
			try {
				Interpreter i = new Interpreter();
				i.set(THIS, object);
				return (boolean) i.eval(rule);
			} catch (EvalError e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return canWrite(object);
		}
	}
}
