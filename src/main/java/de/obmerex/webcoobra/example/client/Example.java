/*
 * Builds a page that shares notes through a repository named by REPOSITORY and shows every change
 * line the repository applies. The notes list is state shared by the three click handlers. The
 * share handler appends a new note and shares it, the change handler sets the newest note's text
 * from the box, and the remove handler pops the newest note and unshares it. Only after the page
 * is built does one service call open a session and create the repository. A success starts an
 * FWRepository, and a failure is shown as a line in the same panel.
 */
package de.obmerex.webcoobra.example.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextBox;

import de.obmerex.webcoobra.client.CoobraRoot;
import de.obmerex.webcoobra.client.CoobraService;
import de.obmerex.webcoobra.client.FWModel;
import de.obmerex.webcoobra.client.FWRepository;
import de.obmerex.webcoobra.client.ModelRoot;

import fujaba.web.runtime.client.LineAppliedListener;
import fujaba.web.runtime.client.reflect.CClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the repository FWModel.cdr, starts an FWRepository on it, lets the user share, change and
 * remove notes, and shows each change line applied.
 */
public class Example implements EntryPoint
{
   /**
    * Each CoobraRoot.getInstance call below and the service call pass this same name, so the
    * listener, the shared notes and the created repository all use it.
    */
   static final String REPOSITORY = "FWModel.cdr";

   /**
    * BeanShell, run on the server with UUID set: the user of FWRepository's login.
    */
   static final String USER_PROVIDER = "\"login\".equals(UUID) ? new de.obmerex.webcoobra.example.ExampleUser() : null";

   /**
    * Notes this page has shared, newest last; the change and remove handlers act only on the last
    * entry.
    */
   private final List<Note> notes = new ArrayList<Note>();

   public void onModuleLoad()
   {
      // Registering the Note class and its creator lets notes named in incoming change lines be
      // built here; this runs before the session is opened below.
      CClass noteClass = new CClass();
      noteClass.setName(Note.class.getName());
      ModelRoot.get().addToCClasses(noteClass);
      ModelRoot.addEventListener(new Note.Creator());

      final FlowPanel lines = new FlowPanel();
      // The panel gets the DOM id lines, and the text box and buttons get theirs, so each can be
      // found by id on the page.
      lines.getElement().setId("lines");
      CoobraRoot.getInstance(REPOSITORY).addToListener(new LineAppliedListener()
      {
         public void lineApplied(String line)
         {
            lines.add(new Label(line));
         }
      });

      final TextBox text = new TextBox();
      text.getElement().setId("text");
      RootPanel.get().add(text);
      RootPanel.get().add(button("share", new ClickHandler()
      {
         public void onClick(ClickEvent event)
         {
            Note note = new Note();
            notes.add(note);
            CoobraRoot.getInstance(REPOSITORY).addToSharedObjects(note);
         }
      }));
      RootPanel.get().add(button("change", new ClickHandler()
      {
         public void onClick(ClickEvent event)
         {
            // With nothing shared yet the handler does nothing, since get(size - 1) on an empty
            // list would throw.
            if (!notes.isEmpty())
            {
               notes.get(notes.size() - 1).setText(text.getText());
            }
         }
      }));
      RootPanel.get().add(button("remove", new ClickHandler()
      {
         public void onClick(ClickEvent event)
         {
            if (!notes.isEmpty())
            {
               // The popped note is the object that gets unshared, so the next remove reaches the
               // note shared before it.
               CoobraRoot.getInstance(REPOSITORY).removeFromSharedObjects(notes.remove(notes.size() - 1));
            }
         }
      }));
      RootPanel.get().add(lines);

      // The empty string is passed as the initial change stream, and USER_PROVIDER with the field
      // name password tells the server how to build and check users.
      CoobraService.Util.getDefault().openSessionAndCreateRepository("login", "password", REPOSITORY, "",
            USER_PROVIDER, "password", "login", new AsyncCallback<String>()
            {
               public void onFailure(Throwable caught)
               {
                  lines.add(new Label("failed: " + caught));
               }

               public void onSuccess(String sessionId)
               {
                  // The repository is started only once the server has reported an open session.
                  new FWRepository().withModelRoot(new FWModel()).start();
               }
            });
   }

   /**
    * The button's DOM id equals its caption; for example, button("share", h) gives a button
    * labelled share with id share.
    */
   private static Button button(String name, ClickHandler handler)
   {
      Button button = new Button(name, handler);
      button.getElement().setId(name);
      return button;
   }
}
