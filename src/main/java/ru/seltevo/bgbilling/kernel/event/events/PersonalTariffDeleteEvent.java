/*
 * Reports a deleted personal tariff by its id, together with the acting user and the contract from
 * ContractEvent.
 */
package ru.seltevo.bgbilling.kernel.event.events;

/**
 * Персональный тариф удалён.
 */
public class PersonalTariffDeleteEvent
    extends ContractEvent
{
    private final int personalTariffId;

    public PersonalTariffDeleteEvent( int userId, int contractId, int personalTariffId )
    {
        super( userId, contractId );
        this.personalTariffId = personalTariffId;
    }

    public int getPersonalTariffId()
    {
        return personalTariffId;
    }
}
