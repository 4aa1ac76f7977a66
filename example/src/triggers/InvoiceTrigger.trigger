/**
 * Keeps Total__c in step with Amount__c.
 */
trigger InvoiceTrigger on Invoice__c (before insert, before update) {
    InvoiceCalculator.applyTax(Trigger.new);
    for (Invoice__c inv : Trigger.new) {
        if (inv.Due_Date__c == null) {
            inv.Due_Date__c = Date.today().addDays(30);
        }
    }
}
