// Electronic signature for the Acknowledge and Force Clear buttons of the hx alarm console.
// processAuthenticatedAlarms(button) asks for the signature, has the station check it through the
// signing configuration whose handle the page holds in #hiddenEsignHandle (its "call" action, as
// Workbench does), and on success puts the notes in #hiddenNotes and runs the button's own event
// (its data-onclick attribute).
function processAuthenticatedAlarms(button) {
  var user = window.prompt("Electronic signature - User Name:", "");
  if (!user) return false;
  var password = window.prompt("Password:", "");
  if (password === null) return false;
  var comments = window.prompt("Comments:", "");
  if (comments === null) return false;
  var credentials = user + ";" + window.btoa(unescape(encodeURIComponent(password)));
  var ord = "station:|h:" + document.getElementById("hiddenEsignHandle").value;
  require(["baja!"], function (baja) {
    baja.Ord.make(ord).get().then(function (config) {
      return config.invoke({ slot: "call", value: "authenticateUser," + credentials });
    }).then(function (result) {
      if (!result || result.get("isValidUser") !== true) {
        window.alert("Authentication failed: wrong user name or password.");
        return;
      }
      document.getElementById("hiddenNotes").value = "Signed by " + user + (comments ? "\n" + comments : "");
      document.getElementById("hiddenButton").value = button.textContent;
      new Function(button.getAttribute("data-onclick")).call(button);
    }, function (err) {
      window.alert("Electronic signature could not be checked: " + err);
    });
  });
  return false;
}
