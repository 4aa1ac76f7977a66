trigger AccountTrigger on Account (before insert, before update, after delete) {
    if (Trigger.isBefore) {
        for (Account acc : Trigger.new) {
            if (String.isBlank(acc.Industry)) {
                acc.Industry = AccountService.DEFAULT_INDUSTRY;
            }
        }
    } else {
        Set<Id> ids = Trigger.oldMap.keySet();
        delete [SELECT Id FROM Contact WHERE AccountId IN :ids];
    }
}
