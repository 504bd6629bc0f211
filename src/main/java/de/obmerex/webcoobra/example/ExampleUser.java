package de.obmerex.webcoobra.example;

/**
 * The user that the example's user provider gives the server for FWRepository's login.
 */
public class ExampleUser
{
   private final String login = "login";

   private final String password = "password";
}
