/*
 * Reports a personal tariff that was added or changed, by its id, together with the acting user
 * and the contract from ContractEvent.
 */
package ru.seltevo.bgbilling.kernel.event.events;

/**
 * Персональный тариф добавлен или изменён.
 */
public class PersonalTariffUpdateEvent
    extends ContractEvent
{
    private final int personalTariffId;

    public PersonalTariffUpdateEvent( int userId, int contractId, int personalTariffId )
    {
        super( userId, contractId );
        this.personalTariffId = personalTariffId;
    }

    public int getPersonalTariffId()
    {
        return personalTariffId;
    }
}
