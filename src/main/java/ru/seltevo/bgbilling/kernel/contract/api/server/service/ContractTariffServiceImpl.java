/*
 * Serves the contract tariff web operations: assigning tariff plans to a contract over date
 * periods, customer-driven plan changes and cancellations, the contract's tariff group, personal
 * tariffs, tariff variables, counters and the tariff master data. Most public methods run their
 * work inside tryReturn or tryCall from the superclass and use DAOs built on the connection
 * returned by getConnection(). Many steps first ask EventProcessor for a request event; a listener
 * can stop the step with an error, add a message, or mark the event processed so that the default
 * database work is skipped. Writes that touch dated records first pass ClosedDateChecker, and
 * completed changes are announced with events queued through context.publishAfterCommit.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.service;

import seltevo.billing.server.BGPaymentModule;
import seltevo.billing.server.tariff.TariffTreeBuilder;

import jakarta.jws.WebService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffChangeData;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffCounter;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffEntry;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffMasterData;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffMasterDataParam;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffVar;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.PersonalTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractTariffService;
import ru.seltevo.bgbilling.kernel.contract.api.server.ContractTariffMasterDataDefaultHandler;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractModuleManager;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.tariff.ContractTariffDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.tariff.ContractTariffEntryDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.tariff.ContractTariffGroupDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.tariff.ContractTariffMasterDataHandler;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.tariff.PersonalTariffManager;
import ru.seltevo.bgbilling.kernel.contract.label.server.bean.ContractLabelManager;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.CancelTariffEvent;
import ru.seltevo.bgbilling.kernel.event.events.ChangeTariffByTaskEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractTariffDeleteEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractTariffGroupListEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractTariffUpdateEvent;
import ru.seltevo.bgbilling.kernel.event.events.GetChangeTariffDatesEvent;
import ru.seltevo.bgbilling.kernel.event.events.GetTariffListEvent;
import ru.seltevo.bgbilling.kernel.event.events.PersonalTariffDeleteEvent;
import ru.seltevo.bgbilling.kernel.event.events.PersonalTariffUpdateEvent;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffCounterType;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroupTariff;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffGroupDao;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffPlanDao;
import ru.seltevo.bgbilling.kernel.tariff.server.event.ContractTariffBeforeUpdateEvent;
import ru.seltevo.bgbilling.kernel.tariff.server.event.ContractTariffChangedEvent;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffModuleTree;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffTreeCache;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffTreeNodeHolder;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffTreeNodeMetaData;
import ru.seltevo.bgbilling.server.util.ClosedDateChecker;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Period;

/**
 * Exposes the ContractTariffService operations as a web service; connection, context, userId,
 * moduleId, logger, setup and the tryReturn/tryCall wrappers used below come from the superclass.
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractTariffService")
public class ContractTariffServiceImpl
    extends AbstractService
    implements ContractTariffService
{
    /**
     * The three DAOs are built on first use by their getters and then reused for the life of this
     * service object, all bound to the connection that getConnection() returned when each was
     * first needed; contractTariffCounters builds its own ContractTariffDao instead of using this
     * field.
     */
    private ContractTariffDao contractTariffDao;
    private ContractTariffGroupDao contractTariffGroupDao;
    private ContractTariffEntryDao contractTariffEntryDao;

    /**
     * The first call creates the DAO, and later calls return the same instance; the two getters
     * that follow work the same way for their DAOs.
     */
    private ContractTariffDao getContractTariffDao()
    {
        if (contractTariffDao == null)
            contractTariffDao = new ContractTariffDao(getConnection());

        return contractTariffDao;
    }

    private ContractTariffGroupDao getContractTariffGroupDao()
    {
        if (contractTariffGroupDao == null)
            contractTariffGroupDao = new ContractTariffGroupDao(getConnection());

        return contractTariffGroupDao;
    }

    private ContractTariffEntryDao getContractTariffEntryDao()
    {
        if (contractTariffEntryDao == null)
            contractTariffEntryDao = new ContractTariffEntryDao(getConnection());

        return contractTariffEntryDao;
    }

    /**
     * Filtering by date and entity is left to the DAO; contractTariffChangeAvailableMap calls this
     * with a null date and zero module and entity ids.
     */
    @Override
    public List<ContractTariff> contractTariffList(final int contractId,final LocalDate onDate, final int entityModuleId, final int entityId) throws BGException
    {
        return tryReturn(() -> getContractTariffDao().list(contractId, onDate, entityModuleId, entityId));
    }

    @Override
    public ContractTariff contractTariffGet(final int id) throws BGException
    {
        return tryReturn(() -> getContractTariffDao().get(id));
    }

    /**
     * Used both by remote clients and, inside this class, by contractTariffChangeByCustomer to
     * close the old record and to insert the new one, so every rule here also applies to
     * customer-driven changes.
     */
    @Override
    public int contractTariffUpdate(final ContractTariff contractTariff) throws BGException
    {
        return tryReturn(() ->
        {

            // Listeners get the record before anything is checked or written; a non-null error
            // from them aborts the whole update with that text as a BGMessageException.
            ContractTariffBeforeUpdateEvent beforeUpdateEvent = EventProcessor.getInstance().request(new ContractTariffBeforeUpdateEvent(contractTariff.getContractId(), userId, contractTariff));

            if (beforeUpdateEvent.getError() != null)
                throw new BGMessageException(beforeUpdateEvent.getError());



            // An id below 1 marks a new record; this is read on entry, before the DAO write, so
            // the update event reports whether the call was an insert.
            boolean isAdd = contractTariff.getId() < 1;
            ServerUtils.checkPeriod(contractTariff.getPeriod().getDateFrom(), contractTariff.getPeriod().getDateTo());

            /**
             * Проверка на закрытую дату
             */
            Calendar closedDate = null;
            // The closed-period check runs only when the checker returns a closing date for this
            // action, module and user; for a new record the DAO lookup is expected to find
            // nothing, so the old dates stay null and only the new period is checked.
            if ((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionUpdateContractTariffPlan", this.moduleId, this.userId)) != null)
            {
                ContractTariff old = getContractTariffDao().get(contractTariff.getId());
                Date olddate1 = null, olddate2 = null;
                if (old != null)
                {
                    olddate1 = old.getPeriod().getDateFrom();
                    olddate2 = old.getPeriod().getDateTo();
                }
                ClosedDateChecker.checkDatesForUpdate(closedDate, olddate1, olddate2, contractTariff.getPeriod().getDateFrom(), contractTariff.getPeriod().getDateTo());
                // When an existing record gets a different tariff plan, a second check covers the
                // span from the record's old start up to the current date, on top of the check of
                // old against new period.
                if (old != null && contractTariff.getTariffPlanId() != old.getTariffPlanId())
                    ClosedDateChecker.checkDatesForUpdate(closedDate, olddate1, new Date());
            }


            getContractTariffDao().update(contractTariff);

            // Both events are queued and published only after commit; the update event carries
            // isAdd, so listeners can tell an insert from an edit. The returned id is read from
            // the object after the DAO write.
            context.publishAfterCommit(new ContractTariffChangedEvent(contractTariff.getContractId()));
            context.publishAfterCommit(new ContractTariffUpdateEvent(userId, contractTariff.getContractId(), contractTariff, isAdd));
            return contractTariff.getId();
        });
    }

    /**
     * Deletes by id after an optional closed-period check on the record's start date; the row
     * returned by getAndDelete supplies the contract id for the two after-commit events.
     */
    @Override
    public void contractTariffDelete(final int id) throws BGException
    {
        tryCall(() ->
        {
            Calendar closedDate = null;
            if ((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionDeleteContractTariffPlan", this.moduleId, this.userId)) != null)
            {
                ContractTariff tar = getContractTariffDao().get(id);
                if (tar != null)
                    ClosedDateChecker.checkDatesForDelete(closedDate, tar.getPeriod().getDateFrom());
            }

            ContractTariff contractTariff = getContractTariffDao().getAndDelete(id);
            context.publishAfterCommit(new ContractTariffChangedEvent(contractTariff.getContractId()));
            context.publishAfterCommit(new ContractTariffDeleteEvent(userId, contractTariff.getContractId(), id));
        });
    }

    /**
     * Overload for callers that already hold the record: the contract id for the events comes from
     * the passed object, and the row is removed with a plain delete by id. The closed-period check
     * still reloads the stored row, so its stored start date is what gets checked.
     */
    private void contractTariffDelete(final ContractTariff contractTariff) throws BGException
    {
        tryCall(() ->
        {
            Calendar closedDate = null;
            if ((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionDeleteContractTariffPlan", this.moduleId, this.userId)) != null)
            {
                ContractTariff tar = getContractTariffDao().get(contractTariff.getId());
                if (tar != null)
                    ClosedDateChecker.checkDatesForDelete(closedDate, tar.getPeriod().getDateFrom());
            }

            getContractTariffDao().delete(contractTariff.getId());
            context.publishAfterCommit(new ContractTariffChangedEvent(contractTariff.getContractId()));
            context.publishAfterCommit(new ContractTariffDeleteEvent(userId, contractTariff.getContractId(), contractTariff.getId()));
        });
    }

    /**
     * Marks an entry as cancellable only when it is not personal, it replaced an earlier record
     * and its start is still in the future. Example: a change scheduled from the first of next
     * month is cancellable today, but not once that day arrives. contractTariffCancelByCustomer
     * relies on the same replaced-from link.
     */
    @Override
    public List<ContractTariffEntry> contractTariffEntryList(int contractId, Date date, int entityMid, int entityId) throws BGException
    {
        List<ContractTariffEntry> result = getContractTariffEntryDao().list(contractId, date, entityMid, entityId);

        Date now = new Date();
        for (ContractTariffEntry e : result)
        {
            if (!e.isPersonal() && e.getReplacedFromContractTariffId() > 0 && TimeUtils.dateBefore(now, e.getDateFrom()))
            {
                e.setCanCancel(true);
            }
        }

        return result;
    }

    /**
     * Switches a customer's current record to another plan from data.getFromDate(). A
     * ChangeTariffByTaskEvent listener may perform the change itself; otherwise the old record is
     * closed the day before the new start and a new open-ended record is added that points back to
     * it. Both default writes go through contractTariffUpdate or the private delete, so their
     * before-update events and closed-period checks apply.
     */
    @Override
    public String contractTariffChangeByCustomer(int contractId, ContractTariffChangeData data) throws BGException
    {
        String message = null;

        ContractTariff fromContractTariff = contractTariffGet(data.getFromContractTariffId());

        // The record must exist and belong to the calling contract, otherwise the request is rejected.
        if (fromContractTariff == null || fromContractTariff.getContractId() != contractId)
            throw new BGIllegalArgumentException();

        // This one instant is used to decide which plans of the group are currently offered.
        final Date nowDate = new Date();

        // The target must be offered by the requested group right now; the group lookup result may
        // be null, which checkTariffGroup rejects.
        TariffGroup tariffGroup = context.getDirectory(TariffGroup.class, 0).get(data.getTariffGroupId());
        checkTariffGroup(tariffGroup, data.getToTariffPlanId(), nowDate);

        TariffPlan toTariff = context.getDirectory(TariffPlan.class, 0).get(data.getToTariffPlanId());

        if (toTariff == null)
            throw new BGIllegalArgumentException();

        // The request carries the group, the old record, the target plan and the requested start,
        // so a listener has all it needs to perform or refuse the change.
        ChangeTariffByTaskEvent event = new ChangeTariffByTaskEvent(userId, contractId, tariffGroup, fromContractTariff, toTariff, data.getFromDate());

        event = EventProcessor.getInstance().request(event);
        if (Utils.notBlankString(event.getError()))
            throw new BGMessageException(event.getError());

        // A listener message does not stop the change; it is handed back to the caller as the
        // return value.
        if (Utils.notBlankString(event.getMessage()))
            message = event.getMessage();

        if (!event.isProcessed())
        {
            // установить дату закрытия
            fromContractTariff.getPeriod().setDateTo(TimeUtils.getPrevDay(data.getFromDate()));
            // Example: the old record starts on the 10th and the new plan starts on the 10th, so
            // the old end becomes the 9th, before its start, and the old record is deleted; with a
            // new start on the 20th, the old record is kept and ends on the 19th.
            if (TimeUtils.dateBefore(fromContractTariff.getPeriod().getDateTo(), fromContractTariff.getPeriod().getDateFrom()))
            {
                // удалить предыдущий тариф т.к. он неактуален
                contractTariffDelete(fromContractTariff);
            }
            else
            {
                // обновить предыдущий тариф
                contractTariffUpdate(fromContractTariff);
            }

            // добавить новый тариф
            contractTariffUpdate(ContractTariff.builder()
                .setContractId(contractId)
                    .setPeriod(new Period(data.getFromDate(), null))
                        .setComment(data.getComment())
                            .setPosition(tariffGroup.getPos())
                                .setTariffGroupId(fromContractTariff.getTariffGroupId())
                                    .setTariffPlanId(data.getToTariffPlanId())
                                        .setReplacedFromContractTariffId(fromContractTariff.getId())
            .build());
        }
        // Published whether or not a listener handled the change; on the default path, the update
        // and delete calls above have already queued the same event type.
        context.publishAfterCommit(new ContractTariffChangedEvent(contractId));
        return message;
    }

    /**
     * Проверка возможности смены тарифа на указанный.
     * @param tariffGroup группа тарифов
     * @param toTariffPlanId идентификатор целевого тарифа
     * @param nowDate текущая дата
     * @throws BGException если смена невозможна
     */
    private void checkTariffGroup(TariffGroup tariffGroup, int toTariffPlanId, final Date nowDate) throws BGException
    {
        if (tariffGroup == null)
            throw new BGMessageException("Тарифная группа не найдена.");

        // A listed plan counts only while nowDate falls within its date1..date2 window. A plan
        // whose window has closed or not yet opened is rejected the same way as a plan missing
        // from the group.
        Optional<TariffGroupTariff> toTariff = tariffGroup.getPlanList().stream().filter(tariff -> {
            return TimeUtils.dateInRange(nowDate, tariff.getDate1(), tariff.getDate2()) && tariff.getId() == toTariffPlanId;
        }).findAny();

        if (toTariff.isEmpty())
            throw new BGMessageException("Целевой тариф не из указанной группы.");
    }

    /**
     * Builds a map from contract tariff record id to the plan ids that record may be switched to.
     * Only records with no end date and a start that is absent or not after now are considered.
     * The map omits any record whose tariff group cannot be found or whose list of choices is
     * empty.
     */
    @Override
    public MapHolder<Integer,List<Integer>> contractTariffChangeAvailableMap(int contractId) throws BGException
    {
        Date now = new Date();
        Map<Integer, List<Integer>> result = new HashMap<>();

        Directory<TariffGroup> tariffGroupDirectory = context.getDirectory(TariffGroup.class, 0);

        List<ContractTariff> contractTariffs = contractTariffList(contractId, null, 0, 0);

        for(ContractTariff contractTariff : contractTariffs)
        {
            if (getLogger().isDebugEnabled())
            {
                getLogger().debug("contractTariff = " + contractTariff);
                getLogger().debug("contractTariff.getDateTo() = " + contractTariff.getPeriod().getDateTo());
                getLogger().debug("contractTariff.getDateFrom() = " + contractTariff.getPeriod().getDateFrom());
            }

            // Example: a record with no end that started last month qualifies; a record starting
            // next week, or one with any end date set, is skipped.
            if (
                contractTariff.getPeriod().getDateTo() == null
                &&
                (
                    contractTariff.getPeriod().getDateFrom() == null
                    ||
                    !TimeUtils.dateBefore(now, contractTariff.getPeriod().getDateFrom())
                )
            )
            {
                // A negative group id on the record is resolved to the contract-level group by
                // getTariffGroupId before the directory lookup.
                TariffGroup tariffGroup = tariffGroupDirectory.get(getTariffGroupId(contractTariff));
                if (getLogger().isDebugEnabled())
                    getLogger().debug("tariffGroup = " + tariffGroup);

                if (tariffGroup == null)
                    continue;

                // A listener may supply the list of offered plans for this record; a null list
                // means no listener answered and the list is computed from the group below.
                GetTariffListEvent tariffListEvent = new GetTariffListEvent(contractId, contractTariff, tariffGroup, userId);

                tariffListEvent = EventProcessor.getInstance().request(tariffListEvent);
                if (getLogger().isDebugEnabled())
                    getLogger().debug("tariffListEvent = " + tariffListEvent);

                List<TariffPlan> tariffListFromEvent = tariffListEvent.getTariffList();

                if (getLogger().isDebugEnabled())
                    getLogger().debug("tariffListFromEvent = " + tariffListFromEvent);

                // Null and empty are handled differently: null triggers the computed fallback,
                // while an empty list from a listener adds no entry for this record.
                if(tariffListFromEvent == null)
                {
                    // A TariffPlanDao is opened and closed once per qualifying record, inside this
                    // branch only.
                    try (TariffPlanDao tariffPlanDao = new TariffPlanDao(getConnection()))
                    {
                        List<Integer> ids = new ArrayList<>();
                        for(TariffGroupTariff tariffGroupTariff : Utils.maskNull(tariffGroup.getPlanList()))
                        {
                            if (getLogger().isDebugEnabled())
                            {
                                getLogger().debug("TariffGroupTariff = " + tariffGroupTariff);
                                getLogger().debug("now = " + now);
                                getLogger().debug("groupTariff.getDate1() = " + tariffGroupTariff.getDate1());
                                getLogger().debug("groupTariff.getDate2() = " + tariffGroupTariff.getDate2());
                            }

                            TariffPlan tariffPlan = tariffPlanDao.get(tariffGroupTariff.getId());

                            // A plan is offered when it exists, is flagged as used, is not the
                            // plan the record already has, and its window in the group covers now;
                            // these are the same group-window rules checkTariffGroup applies when
                            // the change is submitted.
                            if(
                                tariffPlan != null
                                &&
                                tariffPlan.isUsed()
                                &&
                                tariffGroupTariff.getId() != contractTariff.getTariffPlanId()
                                &&
                                TimeUtils.dateInRange(now, tariffGroupTariff.getDate1(), tariffGroupTariff.getDate2())
                            )
                            {
                                ids.add(tariffGroupTariff.getId());
                            }
                        }
                        if(ids != null && ids.size() > 0)
                        {
                            result.put(contractTariff.getId(), ids);
                        }

                        if (getLogger().isDebugEnabled())
                        {
                            getLogger().debug("contractTariff.getId() = " + contractTariff.getId());
                            getLogger().debug("ids = " + ids);
                        }
                    }
                }
                else
                {
                    if (tariffListFromEvent.size() > 0)
                    {
                        List<Integer> ids = new ArrayList<>(tariffListFromEvent.size());

                        if (getLogger().isDebugEnabled())
                        {
                            getLogger().debug("(event)contractTariff.getId() = " + contractTariff.getId());
                            getLogger().debug("(event)ids = " + ids);
                        }
                        // The list is put into the map before it is filled; the map holds that
                        // same list object, so the ids added afterwards are present in the result.
                        result.put(contractTariff.getId(), ids);

                        for(TariffPlan tariff : tariffListFromEvent)
                        {
                            ids.add(tariff.getId());
                        }
                    }
                }
            }
        }
        // The plain map is wrapped in MapHolder for return through the service interface.
        return new MapHolder<>(result);
    }

    /**
     * A group id below zero on a record resolves to the contract-level group stored by
     * ContractTariffGroupDao. The -1 entry offered by contractTariffGroupList, titled "по
     * умолчанию", is one such value. If the contract has no stored group, the negative value is
     * returned unchanged.
     */
    private int getTariffGroupId(ContractTariff contractTariff)
        throws BGException
    {
        return tryReturn(() ->
        {
            int tariffGroupId = contractTariff.getTariffGroupId();
            if (tariffGroupId < 0)
            {
                ContractTariffGroup contractTariffGroup = getContractTariffGroupDao().get(contractTariff.getContractId());
                if (contractTariffGroup != null)
                    tariffGroupId = contractTariffGroup.getTariffGroupId();
            }
            return tariffGroupId;
        });
    }

    /**
     * Lists the dates from which a change between two plans may start. A GetChangeTariffDatesEvent
     * listener can supply the list outright; otherwise dates are generated from the group's
     * transfer mode and daysForward.
     */
    @Override
    public List<Date> contractTariffChangeAvailableDateList(int contractId, int tariffGroupId, int fromTariffPlanId, int toTariffPlanId)
        throws BGException
    {
        return tryReturn(() ->
        {
            List<Date> result = new ArrayList<>();

            final Date nowDate = new Date();

            TariffGroup tariffGroup = context.getDirectory(TariffGroup.class, 0).get(tariffGroupId);
            checkTariffGroup(tariffGroup, toTariffPlanId, nowDate);

            GetChangeTariffDatesEvent event = new GetChangeTariffDatesEvent(this.userId, contractId, tariffGroup, new Date(), fromTariffPlanId, toTariffPlanId);

            event = EventProcessor.getInstance().request(event);
            if (event.getDateList() != null)
            {
                result = event.getDateList();
            }
            else
            {
                // The dates keep the current time of day, because this calendar starts at the
                // present instant and is never truncated.
                Calendar now = new GregorianCalendar();
                final int transferMode = tariffGroup.getTransferMode();
                // The first candidate depends on the mode: 1 starts today; 4 starts tomorrow; 2
                // moves one week ahead and then to that week's Monday, with week boundaries set by
                // the default locale's first day of week; any other value moves to the first day
                // of next month.
                if (transferMode != 1)
                {
                    if (transferMode == 4)
                        now.add(Calendar.DAY_OF_YEAR, 1);
                    else if (transferMode == 2)
                    {
                        now.add(Calendar.WEEK_OF_YEAR, 1);
                        now.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    }
                    else
                    {
                        now.add(Calendar.MONTH, 1);
                        now.set(Calendar.DAY_OF_MONTH, 1);
                    }
                }

                // The limit is exclusive and counted from the first candidate, not from today, so
                // daysForward 0 gives an empty list.
                Calendar limitDate = (Calendar)now.clone();
                limitDate.add(Calendar.DAY_OF_YEAR, tariffGroup.getDaysForward());

                while (now.before(limitDate))
                {
                    result.add(now.getTime());
                    // Steps are daily for modes 1 and 4, weekly for mode 2, and monthly otherwise.
                    // Example: mode 1 with daysForward 3 gives today, tomorrow and the day after.
                    // With the monthly default and daysForward 45 on the 15th, the list is the
                    // first of next month and the first of the month after.
                    if (transferMode == 1 || transferMode == 4)
                        now.add(Calendar.DAY_OF_YEAR, 1);
                    else if (transferMode == 2)
                        now.add(Calendar.WEEK_OF_YEAR, 1);
                    else
                        now.add(Calendar.MONTH, 1);
                }
            }
            return result;
        });
    }

    /**
     * Undoes a scheduled change by reopening the record it replaced and removing the newer one.
     * The record must belong to the contract and carry a replaced-from link to an existing record.
     * A CancelTariffEvent listener may do the work instead.
     */
    @Override
    public String contractTariffCancelByCustomer(int contractId, int contractTariffId) throws BGException
    {
        return tryReturn(() ->
        {
            String result = null;

            ContractTariff contractTariff = contractTariffGet(contractTariffId);
            if (contractTariff == null)
                throw new BGMessageException("Не найдена запись о тарифе (contractTariffId=" + contractTariffId + ")");

            if (contractTariff.getContractId() != contractId)
                throw new BGMessageException("Это не ваш тариф");

            if (contractTariff.getReplacedFromContractTariffId() <= 0)
                throw new BGMessageException("Нет информации на что отменять");

            ContractTariff contractTariffPrevious = contractTariffGet(contractTariff.getReplacedFromContractTariffId());
            if (contractTariffPrevious == null)
                throw new BGMessageException("Не найдена запись о предыдущем тарифе (contractTariffId=" + contractTariff.getReplacedFromContractTariffId() + ")");

            CancelTariffEvent event = new CancelTariffEvent(userId, contractId, contractTariff, contractTariffPrevious);

            event = EventProcessor.getInstance().request(event);
            if (Utils.notBlankString(event.getError()))
                throw new BGMessageException(event.getError());

            if (Utils.notBlankString(event.getMessage()))
                result = event.getMessage();

            // The default path writes straight to the DAO, so neither the before-update event nor
            // the closed-period checks of contractTariffUpdate and contractTariffDelete run here;
            // setting the end to null makes the previous record open-ended again.
            if (!event.isProcessed())
            {
                contractTariffPrevious.getPeriod().setDateTo(null);
                getContractTariffDao().update(contractTariffPrevious);
                getContractTariffDao().delete(contractTariff.getId());
            }

            // These after-commit events are queued whether or not a listener processed the
            // cancellation, and they describe the default outcome: the previous record updated and
            // the newer one deleted.
            context.publishAfterCommit(new ContractTariffChangedEvent(contractId));
            context.publishAfterCommit(new ContractTariffUpdateEvent(userId, contractId, contractTariffPrevious, false));
            context.publishAfterCommit(new ContractTariffDeleteEvent(userId, contractId, contractTariff.getId()));

            return result;
        });
    }

    /**
     * Lists the plans selectable for a contract as id/title pairs. A tariffGroupId of -1 is
     * replaced by the contract's stored group, or 0 when none is stored, and group 0 turns group
     * filtering off. With useFilter set, plans come from a query narrowed by the contract's
     * labels, person type and title. That branch needs a positive contractId and otherwise returns
     * an empty list.
     */
    @Override
    public List<IdTitle> contractTariffListByParam(int contractId, int tariffPlanId, int moduleId, boolean showUsed, boolean useFilter, final int tariffGroupId) throws BGException
    {
        return tryReturn(() ->
        {
            List<IdTitle> contractTariffs = new ArrayList<>();
            int localTariffGroupId = tariffGroupId;
            if (localTariffGroupId == -1)
            {
                ContractTariffGroup contractTariffGroup = getContractTariffGroupDao().get(contractId);
                localTariffGroupId = contractTariffGroup != null ? contractTariffGroup.getTariffGroupId() : 0;
            }
            if (!useFilter)
                listAvaliableTariffPlans(contractTariffs, contractId, tariffPlanId, showUsed, localTariffGroupId != 0, localTariffGroupId, moduleId);
            else
            {
                if (contractId > 0)
                {
                    final Contract contract = getContract(contractId);
                    List<Integer> contractLabelIds = new ContractLabelManager(getConnection()).getContractLabelIds(contractId);
                    listAvaliableTariffPlans(contractTariffs, contractId, tariffPlanId, showUsed, moduleId, contractLabelIds, contract.getPersonType(), contract.getTitle(), localTariffGroupId != 0, localTariffGroupId);
                }
            }
            return contractTariffs;
        });
    }

    /**
     * Goes through every tariff plan. Apart from the default plan, a plan is dropped when getUsed
     * is set and the plan is not in use, when moduleId is zero or more and the plan does not use
     * that module, or when the group filter is on and the plan is not currently in the group. A
     * moduleId of -1 therefore turns off the module test.
     */
    private void listAvaliableTariffPlans(List<IdTitle> contractTariffs, int contractId, int defaultTariffPlanId, boolean getUsed, boolean tariffGroupFilter, int tariffGroupId, int moduleId) throws BGException
    {
        Connection con = getConnection();

        try(TariffPlanDao tariffPlanDao = new TariffPlanDao(con); TariffGroupDao tariffGroupDao = new TariffGroupDao(con))
        {

            for (TariffPlan tariffPlan : tariffPlanDao.list())
            {
                // the default tariff plan is always listed
                if (
                    tariffPlan.getId() != defaultTariffPlanId && (
                    (getUsed && !tariffPlan.isUsed()) ||
                    (!tariffPlanDao.usesModule(tariffPlan.getId(), moduleId) && moduleId >= 0) ||
                    (tariffGroupFilter && !isPlanInContractTariffGroup(contractId, tariffPlan.getId(), tariffGroupId, tariffGroupDao)))
                )
                {
                    continue;
                }
                contractTariffs.add(new IdTitle(tariffPlan.getId(), tariffPlan.getTitle()));
            }
        }
    }

    /**
     * Applies the same three drop rules as the overload above, but only to the plans returned by
     * getTariffPlanList for the default plan, label ids, person type and contract title, so that
     * query decides the starting set.
     */
    private void listAvaliableTariffPlans(List<IdTitle> contractTariffs, int contractId, int defaultTariffPlanId, boolean getUsed, int moduleId, List<Integer> contractLabelIds, int face, String title, boolean tariffGroupFilter, int tariffGroupId) throws BGException
    {
        Connection con = getConnection();

        try(TariffPlanDao tariffPlanDao = new TariffPlanDao(con); TariffGroupDao tariffGroupDao = new TariffGroupDao(con))
        {
            List<TariffPlan> list = tariffPlanDao.getTariffPlanList(defaultTariffPlanId, contractLabelIds, face, title);
            for (TariffPlan plan : list)
            {
                // the default tariff plan is always listed
                if (
                    plan.getId() != defaultTariffPlanId && (
                    (getUsed && !plan.isUsed()) ||
                    (!tariffPlanDao.usesModule(plan.getId(), moduleId) && moduleId >= 0) ||
                    (tariffGroupFilter && !isPlanInContractTariffGroup(contractId, plan.getId(), tariffGroupId, tariffGroupDao)))
                )
                {
                    continue;
                }
                contractTariffs.add(new IdTitle(plan.getId(), plan.getTitle()));
            }
        }
    }
    
    /**
     * Loads the group once per call, so a listing loads it once for each candidate plan. The
     * result is false when the group does not exist, and true only if the plan is listed with a
     * window covering the current moment.
     */
    private boolean isPlanInContractTariffGroup(int contractId, int tariffPlanId, int tariffGroupId, TariffGroupDao tariffGroupDao) throws BGException
    {
        boolean result = false;
        Date dt = new Date();
        TariffGroup tariffGroup = tariffGroupDao.get(tariffGroupId);
        if((tariffGroup != null))
        {
            List<TariffGroupTariff> tariffGroupItems = tariffGroup.getPlanList();
            for (TariffGroupTariff tariffItem : tariffGroupItems)
            {
                if (TimeUtils.dateInRange(dt, tariffItem.getDate1(), tariffItem.getDate2()))
                {
                    if (tariffItem.getId() == tariffPlanId)
                    {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Applies a bulk change to every contract id parsed from the contractIds string. Mode "tariff"
     * sets the group on each of a contract's records current today that use the given plan. Mode
     * "group" sets the contract-level group. Any other mode changes nothing, and no events are
     * published in either case.
     */
    @Override
    public void groupOperationSetTariffGroup(final String contractIds, final String mode, final int tariffPlanId, final int tariffGroupId) throws BGException
    {
        tryCall(() ->
        {
            final LocalDate date = LocalDate.now();
            for (final int contractId : Utils.toIntArray(contractIds))
            {
                if ("tariff".equals(mode))
                {
                    for (final ContractTariff contractTariff : getContractTariffDao().list(contractId, date))
                    {
                        if (contractTariff.getTariffPlanId() == tariffPlanId)
                        {
                            contractTariff.setTariffGroupId(tariffGroupId);
                            getContractTariffDao().update(contractTariff);
                        }
                    }
                }
                else if ("group".equals(mode))
                    getContractTariffGroupDao().update(ContractTariffGroup.builder()
                        .setContractId(contractId)
                            .setTariffGroupId(tariffGroupId)
                                .build());
            }
        });
    }

    /**
     * Returns the contract-level tariff group record, which getTariffGroupId and
     * contractTariffListByParam use as the fallback when no group is given.
     */
    @Override
    public ContractTariffGroup contractTariffGroupGet(final int contractId) throws BGException
    {
        return tryReturn(() -> getContractTariffGroupDao().get(contractId));
    }

    @Override
    public void contractTariffGroupSet(final int contractId, final int tariffGroupId) throws BGException
    {
        tryCall(() -> getContractTariffGroupDao().update(ContractTariffGroup.builder()
            .setContractId(contractId)
                .setTariffGroupId(tariffGroupId)
                    .build()));
    }

    /**
     * Builds the group choices in the order of the tokens in the setup key contract.tariff.group.
     * Tokens not listed in the switch are ignored. "default" adds a pseudo-group with id -1 and
     * "noSet" one with id 0. "domain", "nodomain" and "all" add real groups from TariffService, so
     * combining "all" with "domain" lists some groups twice. When the contract is not found,
     * domainId is 0 and "domain" matches the same groups as "nodomain".
     */
    @Override
    public List<TariffGroup> contractTariffGroupList(final int contractId) throws BGException
    {
        return tryReturn(() ->
        {
            Contract contract = context.getService(ContractService.class, 0).contractGet(contractId);
            int domainId = contract != null ? contract.getDomainId() : 0;

            List<TariffGroup> tariffGroups = new ArrayList<>();
            for (String value : Utils.toList(getSetup().get("contract.tariff.group", "default,noSet,domain")))
            {
                TariffGroup tariffGroup = null;
                switch (value)
                {
                    case "default":
                        tariffGroup = new TariffGroup();
                        tariffGroup.setId(-1);
                        tariffGroup.setDomainId(domainId);
                        tariffGroup.setTitle("<по умолчанию>");
                        tariffGroups.add(tariffGroup);
                        break;
                    case "noSet":
                        tariffGroup = new TariffGroup();
                        tariffGroup.setId(0);
                        tariffGroup.setDomainId(domainId);
                        tariffGroup.setTitle("<не установлена>");
                        tariffGroups.add(tariffGroup);
                        break;
                    case "domain":
                        context.getService(TariffService.class, 0).tariffGroupList()
                                .stream()
                                .filter(a -> a.getDomainId() == domainId).forEach(a -> tariffGroups.add(a));
                        break;
                    case "nodomain":
                        context.getService(TariffService.class, 0).tariffGroupList()
                                .stream()
                                .filter(a -> a.getDomainId() == 0).forEach(a -> tariffGroups.add(a));
                        break;
                    case "all":
                        context.getService(TariffService.class, 0).tariffGroupList()
                                .forEach(a -> tariffGroups.add(a));
                        break;
                }
            }

            // The ContractTariffGroupListEvent listener sees the built list, and the service
            // returns whatever list the event holds after processing.
            ContractTariffGroupListEvent event = new ContractTariffGroupListEvent(userId, contractId, tariffGroups);
            event = EventProcessor.getInstance().request(event);

            return event.getTariffGroups();
        });
    }

    /**
     * The variable operations pass straight through to ContractTariffDao with no closed-period
     * check and no events.
     */
    @Override
    public List<ContractTariffVar> contractTariffVars(final int contractTariffId) throws BGException
    {
        return tryReturn(() -> getContractTariffDao().getContractTariffVars(contractTariffId));
    }

    @Override
    public void contractTariffVarUpdate(final ContractTariffVar contractTariffVar) throws BGException
    {
        tryCall(() -> getContractTariffDao().updateContractTariffVar(contractTariffVar));
    }

    @Override
    public void contractTariffVarDelete(final ContractTariffVar contractTariffVar) throws BGException
    {
        tryCall(() -> getContractTariffDao().deleteContractTariffVar(contractTariffVar));
    }

    @Override
    public PersonalTariff personalTariffGet(final int id) throws BGException
    {
        return tryReturn(() -> new PersonalTariffManager(getConnection()).getPersonalTariff(id));
    }

    /**
     * Personal tariffs use Calendar dates. The closed-period check is requested with module id 0
     * rather than this service's moduleId, and compares the stored dates with the new ones. The
     * returned id is read from the object after the manager has written it.
     */
    @Override
    public int personalTariffUpdate(final int contractId, final PersonalTariff personalTariff) throws BGException
    {
        return tryReturn(() ->
        {
            final PersonalTariffManager manager = new PersonalTariffManager(getConnection());

            /**
             * Даты закрытых дат
             */
            Calendar closedDate = null;
            if ((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionUpdatePersonalTariff", 0, this.userId)) != null)
            {
                PersonalTariff tariff = manager.getPersonalTariff(personalTariff.getId());
                Calendar oldDate1 = null, oldDate2 = null;
                if (tariff != null)
                {
                    oldDate1 = tariff.getDate1();
                    oldDate2 = tariff.getDate2();
                }
                ClosedDateChecker.checkDatesForUpdate(closedDate, oldDate1, oldDate2, personalTariff.getDate1(), personalTariff.getDate2());

            }
            manager.updatePersonalTariff(personalTariff);

            context.publishAfterCommit(new ContractTariffChangedEvent(contractId));
            context.publishAfterCommit(new PersonalTariffUpdateEvent(this.userId, contractId, personalTariff.getId()));
            return personalTariff.getId();
        });
    }

    /**
     * Does nothing and returns 0 when no personal tariff has the given id, and the return value is
     * 0 in every case.
     */
    @Override
    public int personalTariffDelete(final int contractId, final int personalTariffId) throws BGException
    {
        return tryReturn(() ->
        {
            final PersonalTariffManager manager = new PersonalTariffManager(getConnection());
            final PersonalTariff tariff = manager.getPersonalTariff(personalTariffId);
            if (tariff != null)
            {
                /**
                 * Даты закрытых дат
                 */
                Calendar closedDate = null;
                if ((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionDeletePersonalTariff", 0, this.userId)) != null)
                    ClosedDateChecker.checkDatesForDelete(closedDate, tariff.getDate1());

                // The order matters: the tariff tree is deleted first, and any error text from the
                // builder aborts the call before the link rows and the personal tariff row are
                // removed.
                final String error = new TariffTreeBuilder(getConnection()).deleteTree(tariff.getTreeId());
                if (Utils.notBlankString(error))
                    throw new BGMessageException(error);

                // Link rows pointing at the deleted tree are removed with a direct statement on
                // the same connection, before the personal tariff record itself is deleted.
                String query = "DELETE FROM contract_tree_link WHERE tree_id=?";
                try (PreparedStatement ps = getConnection().prepareStatement(query))
                {
                    ps.setInt(1, tariff.getTreeId());
                    ps.executeUpdate();
                }

                manager.deletePersonalTariff(personalTariffId);

                context.publishAfterCommit(new ContractTariffChangedEvent(contractId));
                context.publishAfterCommit(new PersonalTariffDeleteEvent(this.userId, contractId, personalTariffId));
            }
            return 0;
        });
    }

    @Override
    public List<PersonalTariff> personalTariffList(final int contractId) throws BGException
    {
        return tryReturn(() -> new PersonalTariffManager(getConnection()).getPersonalTariffList(contractId));
    }

    /**
     * Lists the contract's modules that can carry tariffs. Modules whose server-side Module class
     * has the BGPaymentModule annotation are left out, along with modules named in the exclusion
     * set. The result follows ModuleCache's list order.
     */
    @Override
    public List<IdTitle> contractTariffModuleList(int contractId) throws BGException
    {
        return tryReturn(() ->
        {
            Set<Integer> ids = new HashSet<>();
            Set<String> moduleExclude = new HashSet<>(Arrays.asList("bill", "card", "email", "license"));

            new ContractModuleManager(getConnection()).getContractModuleSet(contractId).forEach(a -> {
                // Any failure while resolving or loading a module's class is swallowed, so that
                // module is silently left out of the result.
                try
                {
                    Class<?> clazz = Class.forName(ModuleCache.getInstance().getModule(a).getInstalledModule().getPackageServer()+".Module");
                    if (!clazz.isAnnotationPresent(BGPaymentModule.class))
                        ids.add(a);
                }
                catch (Exception e)
                {
                    // do nothing
                }
            });

            return ModuleCache.getInstance().getModulesList().stream()
                    .filter(a -> ids.contains(a.getId()) && !moduleExclude.contains(a.getName()))
                            .map(IdTitle::toIdTitle)
                                    .toList();
        });
    }

    /**
     * Collects range counters from the tariff trees of a contract tariff record's plan, one tree
     * per module. An unknown record id gives an empty list.
     */
    @Override
    public List<ContractTariffCounter> contractTariffCounters(final int contractTariffId) throws BGException
    {
        return tryReturn(() ->
        {
            List<ContractTariffCounter> counters = new ArrayList<>();

            try (TariffPlanDao tariffPlanDao = new TariffPlanDao(getConnection()))
            {
                ContractTariffDao contractTariffDao = new ContractTariffDao(getConnection());
                ContractTariff contractTariff = contractTariffDao.get(contractTariffId);
                if (contractTariff != null)
                {
                    int entityId = contractTariff.getEntityId();
                    int treeId = tariffPlanDao.getTariffPlanTreeId(contractTariff.getTariffPlanId());

                    Map<Integer, Integer> moduleTreesMap = tariffPlanDao.getModuleTrees(treeId);
                    for (Map.Entry<Integer, Integer> entry : moduleTreesMap.entrySet())
                    {
                        // The map value is used as the module id. A record bound to an entity only
                        // looks at the tree of that entity's module, and its counters are typed
                        // ACCOUNT instead of CONTRACT.
                        if (entityId > 0 && contractTariff.getEntityMid() != entry.getValue()) continue;
                        // Modules missing from ModuleCache are skipped, and so are trees that come
                        // back null from the cache.
                        ModuleCache.getInstance().optModule(entry.getValue()).ifPresent(module -> {
                            TariffModuleTree tariffModuleTree = TariffTreeCache.getInstance().getModuleTree(getConnection(), treeId, entry.getValue(), module.getName()).get();
                            if (tariffModuleTree != null)
                                buildTariffCounterList(counters, tariffModuleTree.getRootNode(), entityId > 0 ?  TariffCounterType.ACCOUNT : TariffCounterType.CONTRACT, entry.getValue(), entityId);
                        });
                    }
                }
            }
            return counters;
        });
    }

    /**
     * Walks the tree depth-first, parents before children. Each node whose metadata marks a range
     * adds one counter, with the tree node id narrowed to int as its id and the range title as its
     * title.
     */
    private void buildTariffCounterList(List<ContractTariffCounter> counters, TariffTreeNodeHolder treeNodeHolder, TariffCounterType counterType, int moduleId, int entityId)
    {
        TariffTreeNodeMetaData metaData = treeNodeHolder.node.getMetaData();
        if (metaData != null && metaData.isRange())
        {
            ContractTariffCounter counter = ContractTariffCounter.builder()
                .setId((int)treeNodeHolder.treeNodeId)
                    .setModuleId(moduleId)
                        .setEntityId(entityId)
                            .setCounterType(counterType)
                                .setTitle(metaData.getRangeTitle())
                                    .build();
            counters.add(counter);

        }
        if (treeNodeHolder.children != null)
        {
            for (TariffTreeNodeHolder childTreeNodeHolder : treeNodeHolder.children)
            {
                buildTariffCounterList(counters, childTreeNodeHolder, counterType, moduleId, entityId);
            }
        }
    }

    @Override
    public void contractTariffCounterUpdate(final ContractTariffCounter contractTariffCounter) throws BGException
    {
    }

    @Override
    public void contractTariffCounterDelete(final ContractTariffCounter contractTariffCounter) throws BGException
    {
    }

    /**
     * If the setup key contract.tariff.master.class names a handler class, a new instance of it is
     * created for every call through DynamicClassManager; otherwise the default handler is used.
     */
    @Override
    public List<KeyValue> contractTariffMasterFilters(final ContractTariffMasterDataParam contractTariffMasterDataParam) throws BGException
    {
        return tryReturn(() ->
        {
            String handlerClassName = Setup.getSetup().get("contract.tariff.master.class");
            if (handlerClassName != null)
                return DynamicClassManager.getInstance().newInstance(ContractTariffMasterDataHandler.class, handlerClassName).filters(contractTariffMasterDataParam, this.userId);

            return new ContractTariffMasterDataDefaultHandler().filters(contractTariffMasterDataParam, this.userId);
        });
    }

    /**
     * Chooses the handler the same way contractTariffMasterFilters does, then asks it for the
     * master data.
     */
    @Override
    public ContractTariffMasterData contractTariffMasterDataGet(final ContractTariffMasterDataParam contractTariffMasterDataParam) throws BGException
    {
        return tryReturn(() ->
        {
            String handlerClassName = Setup.getSetup().get("contract.tariff.master.class");
            if (handlerClassName != null)
                return DynamicClassManager.getInstance().newInstance(ContractTariffMasterDataHandler.class, handlerClassName).get(contractTariffMasterDataParam, this.userId);

            return new ContractTariffMasterDataDefaultHandler().get(contractTariffMasterDataParam, this.userId);
        });
    }
}
